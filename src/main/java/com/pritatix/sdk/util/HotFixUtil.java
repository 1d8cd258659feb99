/*
 * Downloads, verifies and loads hot-fix dex patches for the SDK, keeping all state in static
 * fields. applyPatchOnLaunch must run first: it reads the SDK version from assets, sets the patch
 * directory, restores the saved patch version and token from the "PatchInfo" preferences, and
 * loads the recorded dex files through the reflected HotFix class. checkPatchInfo then fetches the
 * remote patch JSON on a worker thread and marks patches as new (option 1) or broken (option 2).
 * getPatch downloads the marked patches, checks their MD5 and token, and moves each dex into the
 * patch directory. applyPatch loads the new dex files, appends them to the list file and stores
 * the new version and token.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pritatix.sdk.bean.PatchInfoBean;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class HotFixUtil {

    /**
     * Sent by checkPatchInfo only when at least one remote patch was marked for download.
     */
    public static final int STATE_CHECK_COMPLETELY = 0;

    /**
     * Sent by getPatch once its download loop ends, including when the loop stopped early at a
     * patch that failed.
     */
    public static final int STATE_DOWNLOAD_COMPLETELY = 1;

    /**
     * Default base address; checkPatchInfo replaces it with getPatchInfoUrl's result, which falls
     * back to this field's current value.
     */
    private static String patchInfoUrl = "https://cfgsdk.example/androidpatch/";

    /**
     * Appended to a file's MD5 before DES encryption in getFileToken, so every stored token
     * depends on it as well as on DES_KEY.
     */
    private static final String MOBILE_KEY = "YOUR_MOBILE_KEY";

    /**
     * dex补丁信息
     */
    private static final String DEX_INFO_FILE = "patchesList.txt";

    /**
     * DES Key
     */
    private static final String DES_KEY = "YOUR_DES_KEY";

    /**
     * Cleared when HotFix rejects a patch or a saved dex fails token verification; after that no
     * further dex is applied in this process, though applyPatch still appends entries to the list
     * file.
     */
    private static boolean isSaveToLoad = true;

    /**
     * Remote patch list from checkPatchInfo; getPatch iterates it, so a successful check must come
     * first.
     */
    private static PatchInfoBean mPatchInfo = null;
    /**
     * Set by applyPatchOnLaunch to files/pritatixSdk/hotfix/patch; its parent holds the tempPatch
     * and res folders.
     */
    private static String mPatchPath = null;
    /**
     * Highest applied patch version as a decimal string, compared with Integer.parseInt; it falls
     * back to mSdkVersionCode when no valid saved patch state exists.
     */
    private static String mPatchVersion = null;

    private static String mSdkVersion = null;
    private static String mSdkVersionCode = null;
    /**
     * JSON lines of newly downloaded dex patches (option 1 only) waiting for applyPatch.
     */
    private static List<String> mDexList = new ArrayList<>();
    /**
     * Versions whose saved dex failed verification at launch; checkPatchInfo marks them with
     * option 2 so they are downloaded again.
     */
    private static List<String> mBrokenPatchList = new ArrayList<>();


    /**
     * 检查补丁是否需要更新
     *
     * @param context
     * @param handler
     */
    public static void checkPatchInfo(final Context context, final Handler handler) {
        //获取patchinfoUrl
        patchInfoUrl = getPatchInfoUrl(context);

        // 获取主版本号 如3.6.1.2,主版本号为 3.6.1
        // 无版本号或版本号不含"."时主版本号为空，不检查补丁
        final String mainVersion = mSdkVersion == null || mSdkVersion.lastIndexOf(".") < 0 ? ""
                : mSdkVersion.substring(0, mSdkVersion.lastIndexOf("."));

        if (!TextUtils.isEmpty(mainVersion)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 拼接补丁信息地址
                    StringBuffer patchInfoHttpUrl = new StringBuffer();
                    patchInfoHttpUrl.append(patchInfoUrl).append("patchinfo_v").append(mainVersion).append(".json");

                    mPatchInfo = HttpUtil.httpGetJson(PatchInfoBean.class, patchInfoHttpUrl.toString(), 5000);

                    if (mPatchInfo != null) {
                        PatchInfoBean.PatchBean[] patches = mPatchInfo.getPatches();
                        boolean isNeedUpdate = false;
                        // The newer-version test runs first, so a broken version that is also
                        // newer gets option 1. Example: with mPatchVersion "2", patch "3" gets 1,
                        // and patch "2" gets 2 only if it is in mBrokenPatchList.
                        for (PatchInfoBean.PatchBean patch : patches) {
                            if (mPatchVersion == null || Integer.parseInt(patch.getVersion()) > Integer.parseInt(mPatchVersion)) {
                                patch.setDownloadOption(1);
                                isNeedUpdate = true;
                            } else if (mBrokenPatchList.contains(patch.getVersion())) {
                                patch.setDownloadOption(2);
                                isNeedUpdate = true;
                            }
                        }
                        // No message is sent when the fetch returned null or nothing needs
                        // downloading.
                        if (isNeedUpdate) {
                            handler.sendEmptyMessage(STATE_CHECK_COMPLETELY);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 下载补丁
     *
     * @param handler
     */
    public static void getPatch(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When the recorded version equals the SDK's own version code, no patch is in
                // effect, so leftover files are cleared while the folder is kept.
                File patchDir = new File(mPatchPath);
                if (!patchDir.exists()) {
                    patchDir.mkdirs();
                } else if (mPatchVersion.equals(mSdkVersionCode)) {
                    cleanDirectory(patchDir, false);
                }
                // Downloads land in a tempPatch folder beside the patch folder; the whole folder
                // is deleted at the end of the run.
                File tempDir = new File(patchDir.getParent() + File.separator + "tempPatch");
                if (!tempDir.exists()) {
                    tempDir.mkdir();
                }
                for (PatchInfoBean.PatchBean patch : mPatchInfo.getPatches()) {
                    if (patch.getDownloadOption() == 1 || patch.getDownloadOption() == 2) {
                        //拼接补丁地址
                        StringBuffer dexUrl = new StringBuffer();
                        dexUrl.append(mPatchInfo.getBaseUrl()).append("/").append(patch.getFileName());
                        File file = HttpUtil.httpGetFile(tempDir.getPath() + File.separator + patch.getFileName(), dexUrl.toString(), 5000);
                        // A failed download or MD5 mismatch stops the loop, so later patches are
                        // not fetched in this run.
                        if (file != null && validateFile(file, patch.getMd5())) {
                            // Strips the extension to name the unzip folder, e.g.
                            // ".../tempPatch/p3.zip" becomes ".../tempPatch/p3".
                            String srcDir = file.getPath().substring(0, file.getPath().lastIndexOf("."));
                            try {
                                ZipUtil.unzip(file.getPath(), srcDir);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Stops at the first patch whose contents fail verification;
                            // mPatchVersion does not advance for it.
                            if (!verifyAndSavePatch(srcDir, patch.getDownloadOption())) {
                                break;
                            }
                            // Keeps the maximum, e.g. patches "3" then "5" leave mPatchVersion at
                            // "5".
                            if (mPatchVersion == null || Integer.parseInt(patch.getVersion()) > Integer.parseInt(mPatchVersion)) {
                                mPatchVersion = patch.getVersion();
                            }
                        } else {
                            break;
                        }
                    }
                }

                handler.sendEmptyMessage(STATE_DOWNLOAD_COMPLETELY);
                cleanDirectory(tempDir, true);
            }
        }).start();
    }

    /**
     * 校验并保存补丁信息
     *
     * @param srcDir
     * @param downloadOption
     * @return
     */
    private static boolean verifyAndSavePatch(String srcDir, int downloadOption) {
        // Returns true only when patchinfo.txt's first line parses and the dex it names matches
        // its token.
        boolean resultFlag = false;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        Gson gson = new Gson();
        File patchSavedDir = new File(mPatchPath);
        if (!patchSavedDir.exists()) {
            patchSavedDir.mkdir();
        }
        try {
            // The unzipped patch must contain patchinfo.txt, whose first line is a DexInfoBean
            // JSON naming the dex file and its token.
            fis = new FileInputStream(srcDir + File.separator + "patchinfo.txt");
            isr = new InputStreamReader(fis);
            reader = new BufferedReader(isr);
            String patchinfo = reader.readLine();
            if (patchinfo != null && !"".equals(patchinfo)) {
                PatchInfoBean.DexInfoBean dexinfo = gson.fromJson(patchinfo, PatchInfoBean.DexInfoBean.class);
                File dex = new File(srcDir + File.separator + dexinfo.getFileName());
                if (verifyFile(dex, dexinfo.getToken())) {
                    // The verified dex moves from the temp folder into mPatchPath, where
                    // applyPatch and the launch path look for it.
                    dex.renameTo(new File(mPatchPath + File.separator + dexinfo.getFileName()));
                    // A re-downloaded broken patch (option 2) only restores its file, because its
                    // line is already in the list file that marked it broken.
                    if (downloadOption == 1) {
                        mDexList.add(patchinfo);
                    }
                    resultFlag = true;
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultFlag;
    }

    /**
     * 调用补丁合入方法
     *
     * @param context
     */
    public static void applyPatch(Context context) {
        // Nothing to do unless getPatch queued new entries.
        if (mDexList == null || mDexList.size() == 0) {
            return;
        }
        Gson gson = new Gson();
        File dexInfoFile = new File(mPatchPath + File.separator + DEX_INFO_FILE);
        try {
            if (!dexInfoFile.exists()) {
                // 创建新的dex信息文件
                dexInfoFile.createNewFile();
            }

            // Both HotFix methods are static and are invoked with a null receiver; if the class or
            // a method is missing, the catch returns before the preferences are updated.
            Class hotFix = Class.forName("com.pritatix.hotfix.HotFix");
            Method isSaveToLoadMethod = hotFix.getMethod("isSavetoLoad", Context.class, String.class);
            Method applyPatchMethod = hotFix.getMethod("applyPatch", Context.class, String.class);

            // Every entry is appended to the list file, even after loading is disabled, so later
            // launches still see it.
            for (int i = 0; i < mDexList.size(); i++) {
                if (isSaveToLoad) {
                    PatchInfoBean.DexInfoBean dexinfo = gson.fromJson(mDexList.get(i), PatchInfoBean.DexInfoBean.class);
                    File dex = new File(mPatchPath + File.separator + dexinfo.getFileName());
                    //如果补丁可以热修复，进行合入，如果不可以则不再热修复
                    Boolean isSave = (Boolean) isSaveToLoadMethod.invoke(null, context, dex.getPath());
                    if (isSave != null) {
                        if (isSave) {
                            applyPatchMethod.invoke(null, context, dex.getPath());
                            // Cuts ".../hotfix/patch" to ".../hotfix", the folder where the
                            // patch's res files are extracted.
                            String parentPath = mPatchPath.substring(0, mPatchPath.lastIndexOf("/"));
                            saveResFile(dex.getPath(), parentPath);
                        } else {
                            isSaveToLoad = false;
                        }
                    } else {
                        isSaveToLoad = false;
                    }
                }
                savePatchInfo(dexInfoFile, mDexList.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        //存储最新补丁信息
        String token = getFileToken(dexInfoFile);
        SharedPreferences sharedPreferences = context.getSharedPreferences("PatchInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("version", mPatchVersion);
        edit.putString("token", token);
        edit.commit();
    }

    /**
     * 在app启动时候进行热修复合入
     *
     * @param context
     */
    public static void applyPatchOnLaunch(Context context) {
        // Sets the static paths and versions that checkPatchInfo, getPatch and applyPatch rely on.
        mSdkVersion = getSdkVersion(context);

        if (TextUtils.isEmpty(mSdkVersion)) {
            return;
        }
        mSdkVersionCode = mSdkVersion.substring(mSdkVersion.lastIndexOf(".") + 1);
        String sdkBaseDir = context.getFilesDir() + File.separator + "pritatixSdk";
        mPatchPath = new File(sdkBaseDir, "hotfix").getPath() + File.separator + "patch";

        SharedPreferences sharedPreferences = context.getSharedPreferences("PatchInfo", Context.MODE_PRIVATE);
        mPatchVersion = sharedPreferences.getString("version", null);

        // With no saved version, list file or matching token, the SDK's own code becomes the
        // current version and nothing is loaded.
        if (mPatchVersion == null) {
            mPatchVersion = mSdkVersionCode;
            return;
        }

        // 检查dex信息文件
        File dexInfoFile = new File(mPatchPath + File.separator + DEX_INFO_FILE);
        if (!dexInfoFile.exists()) {
            mPatchVersion = mSdkVersionCode;
            return;
        }

        String savedToken = sharedPreferences.getString("token", null);
        // A list file changed since applyPatch stored its token fails here, and no recorded patch
        // is loaded.
        if (!verifyFile(dexInfoFile, savedToken)) {
            mPatchVersion = mSdkVersionCode;
            return;
        }

        try {
            // Passes the shipped version code, so only entries with a higher version are applied.
            checkAndPatchOnLaunch(context,mSdkVersionCode);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void checkAndPatchOnLaunch(Context context,String patchVersion) throws IOException {
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        Gson gson = new Gson();
        final List<String> checkResList = new ArrayList<>();
        try {
            // 读取dex信息
            fis = new FileInputStream(mPatchPath + File.separator + DEX_INFO_FILE);
            isr = new InputStreamReader(fis);
            reader = new BufferedReader(isr);
            String patch = null;

            Class hotFix = Class.forName("com.pritatix.hotfix.HotFix");
            Method applyPatchMethod = hotFix.getMethod("applyPatch", Context.class, String.class);

            // Reading stops at the end of the file or at the first empty line.
            while ((patch = reader.readLine()) != null && !"".equals(patch)) {
                PatchInfoBean.DexInfoBean dexinfo = gson.fromJson(patch, PatchInfoBean.DexInfoBean.class);
                File dex = new File(mPatchPath + File.separator + dexinfo.getFileName());

                //校验补丁文件
                if (verifyFile(dex, dexinfo.getToken())) {
                    // 如果补丁可以热修复，进行合入，如果不可以则不再热修复
                    if (isSaveToLoad && Integer.parseInt(dexinfo.getVersion()) > Integer.parseInt(patchVersion)) {
                        applyPatchMethod.invoke(null, context, dex.getPath());
                        checkResList.add(dex.getPath());
                    }
                } else {
                    // A tampered or missing dex disables loading for later entries, is deleted,
                    // and is recorded so the next check downloads it again.
                    isSaveToLoad = false;
                    if (dex.exists()) {
                        dex.delete();
                    }
                    mBrokenPatchList.add(dexinfo.getVersion());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (isr != null) {
                isr.close();
            }
            if (fis != null) {
                fis.close();
            }
        }

        //对所有补丁中res中文件进行检查,生成res目录
        if (checkResList.size() > 0) {
            // Created on the calling thread, so it binds to that thread's Looper.
            final Handler handler = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String parentPath = mPatchPath.substring(0, mPatchPath.lastIndexOf("/"));
                    File resFile = new File(parentPath + File.separator + "res");
                    if (resFile.exists()) {
                        cleanDirectory(resFile, true);
                    }
                    for (String dexPath : checkResList) {
                        saveResFile(dexPath, parentPath);
                    }
                    if (resFile.exists()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * 清空文件夹下的所有子项
     *
     * @param dir
     */
    private static void cleanDirectory(File dir, boolean isDeleteSelf) {
        // Subfolders are always deleted recursively, while the starting folder is removed only
        // when isDeleteSelf is true.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    cleanDirectory(file, true);
                } else {
                    file.delete();
                }
            }
        }
        if (isDeleteSelf) {
            dir.delete();
        }
    }

    /**
     * 保存补丁信息
     *
     * @param dexInfoFile
     * @param patch
     */
    private static void savePatchInfo(File dexInfoFile, String patch) {
        try {
            // Append mode adds one JSON line per call; checkAndPatchOnLaunch reads the file back
            // line by line.
            FileOutputStream fos = new FileOutputStream(dexInfoFile, true);
            OutputStreamWriter writer = new OutputStreamWriter(fos);
            BufferedWriter bufferedWriter = new BufferedWriter(writer);
            bufferedWriter.write(patch);
            bufferedWriter.newLine();
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MD5 验证
     *
     * @param file
     * @param MD5
     * @return
     */
    private static boolean validateFile(File file, String MD5) {
        // Plain MD5 check against the checksum from the remote patch list; a null expected value
        // fails.
        if (MD5 != null && MD5.equals(MD5Util.getMD5(file))) {
            return true;
        }
        return false;
    }

    /**
     * DES 加密 验证
     *
     * @param file
     * @param encoded
     * @return
     */
    private static boolean verifyFile(File file, String encoded) {
        // Fails when the expected token is null, and also when getFileToken returned null, because
        // equals then gets null.
        if (encoded != null && encoded.equals(getFileToken(file))) {
            return true;
        }
        return false;
    }

    /**
     * 为file文件生成token
     *
     * @param file
     * @return
     */
    private static String getFileToken(File file) {
        // The token is the DES encryption of the file's MD5 followed by MOBILE_KEY; any exception
        // leaves it null.
        String MD5 = MD5Util.getMD5(file);
        String encoded = null;
        try {
            DesUtil desUtil = new DesUtil(DES_KEY);
            encoded = desUtil.encrypt(MD5 + MOBILE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encoded;
    }

    /**
     * 获取 Sdk 版本号
     *
     * @param context
     * @return
     */
    public static String getSdkVersion(Context context) {
        // Missing file, missing property or an empty value all give "", which makes
        // applyPatchOnLaunch return early and checkPatchInfo skip its request.
        Properties sdkProperties = new Properties();
        String sdkVersion = null;
        try (InputStream in = context.getAssets().open("sdkConfig.properties")) {
            sdkProperties.load(in);
            sdkVersion = sdkProperties.getProperty("hotfixVersion");
            if (!TextUtils.isEmpty(sdkVersion)) {
                return sdkVersion;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取补丁信息 文件地址
     * @param context
     * @return
     */
    public static String getPatchInfoUrl(Context context) {
        // checkPatchInfo appends "patchinfo_v" directly to this value, so it must carry its own
        // trailing separator.
        Properties sdkProperties = new Properties();
        String patchInfoUrl = null;
        try (InputStream in = context.getAssets().open("pritatix.properties")) {
            sdkProperties.load(in);
            patchInfoUrl = sdkProperties.getProperty("patchInfoUrl");
            if (!TextUtils.isEmpty(patchInfoUrl)) {
                return patchInfoUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return HotFixUtil.patchInfoUrl;
    }

    /**
     * res文件添加处理
     * @param srcZip
     * @param destDir
     */
    private static void saveResFile(String srcZip, String destDir) {
        try {
            // The dex path is passed to ZipUtil as an archive together with the name "res"; an
            // IOException is only logged, so patch loading goes on.
            ZipUtil.unzip("res", srcZip, destDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
