/*
 * Checks for, downloads and verifies the Play expansion (OBB) files and reports each stage to the
 * game's callback as a small JSON string with a numeric status. init reads the expected version
 * and byte size of the main and patch file from properties. start then either finds the files
 * present, and reuses a stored verified flag or runs a background CRC check, or starts the
 * downloader service, sometimes after a confirmation dialog. Download states arrive through the
 * IDownloaderClient callbacks, and a completed download triggers verification; a failed
 * verification deletes the files and reruns start once before reporting failure. start sets
 * mActivity and mCallable, which every later callback and the background task read, so start must
 * run before any of them.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Messenger;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.expansion.ltzipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.plug.googleplaydownloader.GoogleplayDownloaderService;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.NetUtil;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.CRC32;

public class Googleplaydownloader extends ToolPlug implements IDownloaderClient {
    /**
     * Set by expansionFilesDelivered or by a passed verification to JSON array text of the
     * delivered file names, such as ["name1","name2"], or [] when no file is configured.
     */
    private String mObbName;
    /**
     * Becomes true after the first failed verification reruns start, so a second failure reports
     * OBB_VERIFY_FAIL instead of retrying again.
     */
    private boolean isReDownload = false;
    /**
     * Last state from onDownloadStateChanged; it appears only in the logged copy of each result,
     * never in the string passed to the callback.
     */
    private int mState = 0;
    private Context mActivity;
    private Callable mCallable;
    private IDownloaderService mRemoteService;
    /**
     * Created in startDownload. It connects to and disconnects from the service, and its messenger
     * is handed to the service in onServiceConnected.
     */
    private IStub mDownloaderClientStub;
    private static final float SMOOTHING_FACTOR = 0.005f;

    /**
     * Values sent as the "status" field of every callback result.
     */
    public final int OBB_DOWNLOAD_NONE = 0;
    public final int OBB_DOWNLOAD_START = 1;
    public final int OBB_DOWNLOAD_PROCESSING = 2;
    public final int OBB_DOWNLOAD_FAIL = 3;
    public final int OBB_VERIFY_START = 4;
    public final int OBB_VERIFY_PROCESSING = 5;
    public final int OBB_VERIFY_FAIL = 6;
    public final int OBB_VERIFY_COMPLETE = 7;
    public final int OBB_DOWNLOAD_CANCEL = 8;

    /**
     * Key in the "pritatixConfig" preferences. A value of "1" records a passed verification and
     * lets start skip the CRC pass.
     */
    private final String OBB_STATUS = "obbStatus";
    
    /**
     * One expected expansion file: main or patch, its version and its exact byte size. A version
     * or size of 0 marks the entry as not configured.
     */
    private static class XAPKFile {
        public boolean mIsMain;
        public int mFileVersion;
        public long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * Index 0 is the main file and index 1 the patch file. Both start unconfigured until init
     * fills them. The delivery and CRC loops stop at the first unconfigured entry, so a patch
     * entry is never checked while the main entry is unconfigured.
     */
    private XAPKFile[] xAPKS =
            {new XAPKFile(true, 0, 0L),
                    new XAPKFile(false, 0, 0L)};


    @Override
    public void init(Context context) {
        // Each property is optional. A present but non-numeric value makes valueOf throw
        // NumberFormatException out of init.
        String fistVer = PropertiesUtil.getPropertiesValue("obbFirstVer");
        if (!TextUtils.isEmpty(fistVer)) {
            xAPKS[0].mFileVersion = Integer.valueOf(fistVer);
        }

        String secondVer = PropertiesUtil.getPropertiesValue("obbSecondVer");
        if (!TextUtils.isEmpty(secondVer)) {
            xAPKS[1].mFileVersion = Integer.valueOf(secondVer);
        }

        String firstSize = PropertiesUtil.getPropertiesValue("obbFirstSize");
        if (!TextUtils.isEmpty(firstSize)) {
            xAPKS[0].mFileSize = Long.valueOf(firstSize);
        }

        String secondSize = PropertiesUtil.getPropertiesValue("obbSecondSize");
        if (!TextUtils.isEmpty(secondSize)) {
            xAPKS[1].mFileSize = Long.valueOf(secondSize);
        }

    }

    @Override
    public void start(Context context, Callable<Object> callable, String param) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用GooglePlay download接口");
        // startDownload and the dialog cast this context to Activity, so start needs an Activity.
        mActivity = context;
        mCallable = callable;

        // 检测obb文件是否存在
        if (!expansionFilesDelivered()) {
            // network state 2: ask before downloading
            if(NetUtil.getNetWorkState(context) == 2){
                // Continue starts the download. Cancel reports OBB_DOWNLOAD_CANCEL and starts
                // nothing.
                CustomAlertDialog dlg = new CustomAlertDialog((Activity) context);
                dlg.setTitle(ResUtil.getString(context, "lt_remind_text"));
                dlg.setMessage(ResUtil.getString(context, "lt_obb_download_remind_msg"));
                dlg.setPositiveButton(ResUtil.getString(context, "lt_continue_text"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                startDownload();
                            }
                        });
                dlg.setNegativeButton(ResUtil.getString(context, "lt_cancel_text"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if(mCallable != null){
                                    mCallable.call(buildResult(OBB_DOWNLOAD_CANCEL));
                                }
                            }
                        });
                dlg.create().show();

            }else{
                startDownload();
            }

        } else {
            // Files are present with the right sizes. A stored "1" skips the CRC pass and reports
            // completion with the names just gathered by expansionFilesDelivered.
            String obbStatus = PreferencesUtil.getPreferences(mActivity, "pritatixConfig", OBB_STATUS);
            boolean obbComplete = "1".equals(obbStatus);
            if (obbComplete) {
                if (mCallable != null) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用GooglePlay download接口 回调OBB_VERIFY_COMPLETE");
                    mCallable.call(buildResult(OBB_VERIFY_COMPLETE, mObbName));
                }
            } else {

                // check put zip file right or not
                validateXAPKZipFiles();
            }
        }

    }

    /**
     * Builds a notification intent that reopens this activity, asks the downloader library whether
     * a download is needed, and if so connects the client stub and reports OBB_DOWNLOAD_START;
     * otherwise it reports OBB_DOWNLOAD_NONE. A NameNotFoundException is only printed, and no
     * status reaches the callback.
     */
    private void startDownload() {
        try {

            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用GooglePlay download接口 开始下载");

            Intent launchIntent = ((Activity) mActivity).getIntent();
            Intent intentToLaunchThisActivityFromNotification = new Intent(mActivity, mActivity.getClass());
            // NEW_TASK with CLEAR_TOP brings the existing activity instance forward when the
            // notification is tapped, instead of stacking a new copy.
            intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Copying the launch action and categories lets the notification intent match the same
            // activity entry the app was opened with.
            intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

            if (launchIntent.getCategories() != null) {
                for (String category : launchIntent.getCategories()) {
                    intentToLaunchThisActivityFromNotification.addCategory(category);
                }
            }

            // Current Android versions require a mutability flag on every PendingIntent;
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing intent with the same request
            // code 0.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(mActivity, 0, intentToLaunchThisActivityFromNotification,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(mActivity, pendingIntent, GoogleplayDownloaderService.class);

            // When no download is required no stub is created, so no state or progress callbacks
            // follow.
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {

                // The stub passes service messages on to this object's IDownloaderClient methods.
                // connect binds to the service, and onServiceConnected follows.
                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, GoogleplayDownloaderService.class);
                if (mDownloaderClientStub != null) {
                    mDownloaderClientStub.connect(mActivity);
                }

                if (mCallable != null) {
                    mCallable.call(buildResult(OBB_DOWNLOAD_START));
                }

            } else if (mCallable != null) {
                mCallable.call(buildResult(OBB_DOWNLOAD_NONE));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false as soon as any configured file is absent or differs from its expected size;
     * the false argument leaves mismatched files in place. Example: the main file is configured
     * and the patch size is 0, so the main name is appended, the loop breaks at the patch, and
     * mObbName becomes ["<main name>"]. With nothing configured the loop breaks at once, the
     * method returns true and mObbName becomes [].
     */
    boolean expansionFilesDelivered() {

        StringBuilder stringBuilder = new StringBuilder("[");

        for (XAPKFile xf : xAPKS) {
            if (xf.mFileVersion == 0 || xf.mFileSize == 0) {
                break;
            }

            String fileName = Helpers.getExpansionAPKFileName(mActivity, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(mActivity, fileName, xf.mFileSize, false)) {
                return false;
            } else {
                stringBuilder.append("\"");
                stringBuilder.append(fileName);
                stringBuilder.append("\"");
                stringBuilder.append(",");
            }


        }

        // Removes the trailing comma after the last name; with no names the last character is "["
        // and nothing is removed.
        if (stringBuilder.charAt(stringBuilder.length() - 1) == ',') {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }

        stringBuilder.append("]");

        mObbName = stringBuilder.toString();

        return true;
    }

    /**
     * Runs on a background thread: it recomputes the CRC of every entry in each configured file
     * and compares it with the stored zip directory value. It reports OBB_VERIFY_START, then
     * percentages, then either completion with the names or deletion of the files followed by one
     * retry or a failure report.
     */
    void validateXAPKZipFiles() {
        AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {
            @Override
            protected void onPreExecute() {
                if (mCallable != null) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用GooglePlay download接口 OBB_VERIFY_START");
                    mCallable.call(buildResult(OBB_VERIFY_START));
                }
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                StringBuilder stringBuilder = new StringBuilder("[");
                for (XAPKFile xf : xAPKS) {
                    // The same stop rule as expansionFilesDelivered, so both methods check the
                    // same prefix of entries.
                    if (xf.mFileSize == 0 || xf.mFileVersion == 0) {
                        break;
                    }
                    String fileName = Helpers.getExpansionAPKFileName(mActivity, xf.mIsMain, xf.mFileVersion);
                    if (!Helpers.doesFileExist(mActivity, fileName, xf.mFileSize, false)) {
                        return false;
                    } else {
                        stringBuilder.append("\"");
                        stringBuilder.append(fileName);
                        stringBuilder.append("\"");
                        stringBuilder.append(",");

                        // Resolves the bare expansion name to its full path in the library's save
                        // folder.
                        String fileFullName = Helpers.generateSaveFileName(mActivity, fileName);
                        // One 256 KiB buffer is reused for every entry of the file.
                        byte[] buf = new byte[1024 * 256];
                        try {
                            ZipResourceFile zrf = new ZipResourceFile(fileFullName);
                            ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();
                            //
                            // First calculate the total uncompressed length, the bytes that the
                            // CRC pass reads
                            //
                            long totalUncompressedLength = 0;
                            // This sum is the denominator for progress, and it restarts for each
                            // expansion file, so the percentage starts again from 0 for the patch
                            // file.
                            for (ZipResourceFile.ZipEntryRO entry : entries) {
                                totalUncompressedLength += entry.mUncompressedLength;
                            }
                            long totalBytesRemaining = totalUncompressedLength;
                            //
                            // Then calculate a CRC for every file in the
                            // Zip file, comparing it to what is stored in
                            // the Zip directory. Note that for compressed
                            // Zip files we must extract the contents to
                            // do this comparison.
                            //
                            for (ZipResourceFile.ZipEntryRO entry : entries) {

                                // Entries whose stored CRC is -1 are skipped without being read.
                                if (-1 != entry.mCRC32) {
                                    long length = entry.mUncompressedLength;
                                    CRC32 crc = new CRC32();
                                    DataInputStream dis = null;
                                    try {
                                        dis = new DataInputStream(
                                                zrf.getInputStream(entry.mFileName));
                                        while (length > 0) {
                                            // Reads at most one buffer at a time; for example, a
                                            // 600 KiB entry is read as 256, 256 and then 88 KiB.
                                            int seek =
                                                    (int) (length > buf.length ? buf.length
                                                            : length);
                                            // readFully throws EOFException, an IOException, if
                                            // the entry ends early; the outer catch turns that
                                            // into a failed verification.
                                            dis.readFully(buf, 0, seek);
                                            crc.update(buf, 0, seek);
                                            length -= seek;
                                            totalBytesRemaining -= seek;
                                            // One progress event per chunk, carrying the bytes
                                            // read so far in this file against the file's total.
                                            this.publishProgress(
                                                    new DownloadProgressInfo(
                                                            totalUncompressedLength,
                                                            totalUncompressedLength
                                                                    - totalBytesRemaining,
                                                            0L,
                                                            0.0f)
                                                            );
                                        }
                                        // The first mismatching entry ends the whole task with
                                        // false; the finally block still closes the stream.
                                        if (crc.getValue() != entry.mCRC32) {
                                            BaseUtil.logDebugMsg("Googleplaydownloader", "CRC does not match for entry: "
                                                    + entry.mFileName);
                                            return false;
                                        }
                                    } finally {
                                        if (null != dis) {
                                            dis.close();
                                        }
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                }

                if (stringBuilder.charAt(stringBuilder.length() - 1) == ',') {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }

                stringBuilder.append("]");

                mObbName = stringBuilder.toString();
                return true;
            }

            @Override
            protected void onProgressUpdate(DownloadProgressInfo... values) {
                // Only the latest value is used. Example: 50,000 of 200,000 bytes gives 50,000 *
                // 100 / 200,000 = 25, and long division drops any fraction.
                DownloadProgressInfo progress = values[0];

                if (mCallable != null) {
                    mCallable.call(buildResult(OBB_VERIFY_PROCESSING, progress.mOverallProgress * 100 / progress.mOverallTotal));
                }

                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the UI thread. The verified flag is written inside the callback null
                // check, so a later start skips the CRC pass only after a reported success.
                if (result) {
                    if (mCallable != null) {
                        mCallable.call(buildResult(OBB_VERIFY_COMPLETE, mObbName));
                        PreferencesUtil.savePreferences(mActivity, "pritatixConfig", OBB_STATUS, "1");

                    }
                } else {

                    // delete the OBB files when verify fail!
                    for (XAPKFile xf : xAPKS) {
                        // Unlike the check loops this one has no break, so every entry whose file
                        // exists with its expected size is deleted.
                        String fileName = Helpers.getExpansionAPKFileName(mActivity, xf.mIsMain, xf.mFileVersion);
                        if (Helpers.doesFileExist(mActivity, fileName, xf.mFileSize, false)) {
                            File file = new File(Helpers.generateSaveFileName(mActivity, fileName));
                            file.delete();
                        }
                    }

                    // restart download OBB when first time verify fail!!!
                    // Let the SDK user know download progress either fail or abort
                    if (!isReDownload) {
                        // With the files deleted, expansionFilesDelivered now fails and start
                        // takes the download path again with the same activity and callback.
                        Googleplaydownloader.this.start(mActivity, mCallable, null);
                        isReDownload = true;
                    } else {
                        if (mCallable != null) {
                            mCallable.call(buildResult(OBB_VERIFY_FAIL));
                        }
                    }
                }

                super.onPostExecute(result);
            }
        };

        // Must be called on the main thread so that onPreExecute, onProgressUpdate and
        // onPostExecute run there.
        validationTask.execute(new Object());
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // The proxy sends commands to the service; handing it the stub's messenger makes the
        // service send state and progress back here.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        mState = newState;
        switch (newState) {
            // Disconnects from the service first, then verifies; the verification outcome is the
            // next status the callback sees.
            case STATE_COMPLETED:
                // download completed
                if (mDownloaderClientStub != null) {
                    mDownloaderClientStub.disconnect(mActivity);
                }
                validateXAPKZipFiles();

                break;
            // After any of these the stub disconnects, so this client receives no further state or
            // progress.
            case STATE_PAUSED_NETWORK_UNAVAILABLE:
            case STATE_PAUSED_BY_REQUEST:
            case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case STATE_PAUSED_WIFI_DISABLED:
            case STATE_PAUSED_NEED_WIFI:
            case STATE_PAUSED_ROAMING:
            case STATE_PAUSED_NETWORK_SETUP_FAILURE:
            case STATE_PAUSED_SDCARD_UNAVAILABLE:
                // paused states are reported as a failed download
                if (mCallable != null) {
                    mCallable.call(buildResult(OBB_DOWNLOAD_FAIL));
                }

                if (mDownloaderClientStub != null) {
                    mDownloaderClientStub.disconnect(mActivity);
                }
                break;
            case STATE_FAILED_UNLICENSED:
            case STATE_FAILED_FETCHING_URL:
            case STATE_FAILED_SDCARD_FULL:
            case STATE_FAILED_CANCELED:
            case STATE_FAILED:
                // failed states
                if (mCallable != null) {
                    mCallable.call(buildResult(OBB_DOWNLOAD_FAIL));
                }

                if (mDownloaderClientStub != null) {
                    mDownloaderClientStub.disconnect(mActivity);
                }
                break;
            // Other states, such as connecting or downloading, are only stored in mState.
            default:
                break;
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Same percentage formula as the CRC pass, using the overall download totals.
        if (mCallable != null) {
            mCallable.call(buildResult(OBB_DOWNLOAD_PROCESSING, progress.mOverallProgress * 100 / progress.mOverallTotal));
        }

    }

    /**
     * Status and progress are quoted as strings, for example code 2 and progress 40 give
     * {"status":"2","progress":"40"}.
     */
    private String buildResult(int code, long progress) {
        BaseUtil.logDebugMsg("Googleplaydownloader", String.format("{\"status\":\"%d\",\"progress\":\"%d\",\"state\":%d}", code, progress, mState));
        return String.format("{\"status\":\"%d\",\"progress\":\"%d\"}", code, progress);
    }

    private String buildResult(int code) {
        BaseUtil.logDebugMsg("Googleplaydownloader", String.format("{\"status\":\"%d\",\"state\":%d}", code, mState));
        return String.format("{\"status\":\"%d\"}", code);
    }

    /**
     * The message is inserted without quotes because mObbName is already JSON array text, for
     * example {"status":"7","obbName":["name1"]}.
     */
    private String buildResult(int code, String message) {
        BaseUtil.logDebugMsg("Googleplaydownloader", String.format("{\"status\":\"%d\",\"obbName\":%s,\"state\":%d}", code, message, mState));
        return String.format("{\"status\":\"%d\",\"obbName\":%s}", code, message);
    }


    /**
     * Mounts the given OBB through StorageManager. When the mount is reported, the listener logs
     * the mounted path and whether a file exists below it.
     */
    private void extractObb(final String obbFilePath) {
        final StorageManager storageManager =
                (StorageManager) mActivity.getSystemService(Context.STORAGE_SERVICE);

        final OnObbStateChangeListener listener = new OnObbStateChangeListener() {
            @Override
            public void onObbStateChange(String path, int state) {
                if (state == OnObbStateChangeListener.MOUNTED && storageManager.isObbMounted(obbFilePath)) {
                    Log.d("Main", "Mounted successful");
                    String mountedObbPath = storageManager.getMountedObbPath(obbFilePath);
                    Log.d("Main", "File exist: " + new File(mountedObbPath +
                            "/file.zip/file.apk").exists());
                }
            }
        };


        storageManager.mountObb(obbFilePath, "", listener);

    }


}
