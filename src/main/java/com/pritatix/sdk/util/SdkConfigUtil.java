/*
 * Fetches the SDK configuration on a background thread, verifies and decrypts it, and keeps the
 * result in static state that getSdkConfig returns. configSdk requests it over HTTP and checks it
 * with validateAndGetConfig and then validateParam. It reports the outcome to the caller's Handler
 * as a STATUS_ code and saves good raw responses to a file. After three network attempts, a call
 * instead reads that saved file, or a packaged property, through loadDefaultSdkConfig, which uses
 * the same verification path.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.SdkConfig;

import java.util.HashMap;
import java.util.Map;

public class SdkConfigUtil {
	
	//连接超时时间
	public static final int TIMEOUT_DEFAULT = 3000; //默认
	
	/**
	 * These are sent as Handler message codes by configSdk; STATUS_INVALID means the local
	 * fallback also yielded no config.
	 */
	public static final int STATUS_FAIL = 0; //配置失败
	public static final int STATUS_SUCCESS = 1; //配置成功
	public static final int STATUS_INVALID = 2; //无效配置，需要手动获取本地配置文件
	
	public static final String SDKCONFIG_SAVE_FILE = "sdkconfig.txt"; //配置文件保存
	
	//配置数据的解密密钥
	private static final String DES_KEY = "<DES_KEY>";
	
	//计算校验MD5时附加的盐
	private static final String MD5_SALT = "<MD5_SALT>";
	
	//配置信息
	private static SdkConfig gSdkConfig = null;
	
	//配置重试次数
	private static int mRetryTime = 0;
	
	/**
	 * 接口配置SDK
	 * @param sdkConfigHandler
	 */
	public static void configSdk(final Handler sdkConfigHandler) {
		
		final String paramsCheckList = PropertiesUtil.getPropertiesValue("paramsCheckList"); //检测参数
		// These are comma-separated names of fields that must be present and non-empty in the
		// fetched config, read on the calling thread before the worker starts.
		final String[] paramList = paramsCheckList.split(","); //检测参数列表
		
		Thread getConfigThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// mRetryTime counts finished network attempts across calls; at 3 no request is
				// made and the saved or packaged config is used. This branch returns before the
				// increment, so the count stays at 3.
				if (mRetryTime >= 3) { //如果失败,则读取默认配置
					loadDefaultSdkConfig(PritatixSDK.getSdkDirectory());
					if (gSdkConfig != null) {
						sdkConfigHandler.sendEmptyMessage(STATUS_SUCCESS);
					} else {
						sdkConfigHandler.sendEmptyMessage(STATUS_INVALID);
					}
					return;
				}
				String game = PropertiesUtil.getPropertiesValue("game");
				// The request path is game/version, where version comes from the property named
				// game + "_version".
				String sdkVersion = PropertiesUtil.getPropertiesValue(game + "_" + "version");
				StringBuffer requestUrl = new StringBuffer();
				requestUrl.append("https://cfgsdk.sdkvendor.example").append("/").append(game).append("/").append(sdkVersion);
				String resultData = HttpUtil.httpGet(requestUrl.toString(), TIMEOUT_DEFAULT);
				gSdkConfig = validateAndGetConfig(resultData); 
				if (gSdkConfig != null) {
					// A config missing any required field is discarded, so getSdkConfig falls back
					// to an empty SdkConfig.
					if (paramList != null && !validateParam(gSdkConfig, paramList)) { //参数不符合
						gSdkConfig = null;
						sdkConfigHandler.sendEmptyMessage(STATUS_FAIL);
					} else {
						// Success is signalled before the raw, still encrypted response is saved,
						// and a failed save is only logged.
						sdkConfigHandler.sendEmptyMessage(STATUS_SUCCESS);
						String sdkDir = PritatixSDK.getSdkDirectory();
						StringBuffer fileName = new StringBuffer();
						fileName.append(PropertiesUtil.getPropertiesValue("channelType")).append("_").append(game).append("_").append(SDKCONFIG_SAVE_FILE);
						try {
							FileUtil.saveData(resultData, sdkDir, fileName.toString()); //保存配置信息到文件
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					sdkConfigHandler.sendEmptyMessage(STATUS_FAIL);
				}
				// Every network attempt counts, successful or not; e.g. even if the third call
				// succeeds, the fourth call takes the local path.
				mRetryTime++;
			}
		});
		getConfigThread.start();
	}
	
	/**
	 * 获取SdkConfig信息
	 * @return
	 */
	public static SdkConfig getSdkConfig() {
		// This never returns null: until a verified config is stored, each call gets a fresh
		// default SdkConfig.
		if (gSdkConfig != null) {
			return gSdkConfig;
		}
		return new SdkConfig();
	}
	
	//检测参数是否符合要求
	private static boolean validateParam(SdkConfig sdkConfig, String[] paramList) {
		boolean result = true;
		
		if (sdkConfig != null) {
			//得到链表
	        Map<String, String> hashMap = new HashMap<String, String>();
	        //得到JSON数据
	        String sdkConfigStr = sdkConfig.toString().replace("SdkConfig{", "{");
	        // The config's toString text, with its "SdkConfig{" prefix swapped for "{", is parsed
	        // as a flat map; text Gson rejects makes the check return false.
	        Gson gson = new Gson();
	        Map<String, String> sdkConfigMap = null;
	        try {
	        	sdkConfigMap = gson.fromJson(sdkConfigStr, hashMap.getClass());
	        	if (sdkConfigMap == null) {
	        		return false;
	        	}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
	        for (int i = 0; i < paramList.length; i++) {
	        	// Names are trimmed, so "a, b" checks keys a and b; an absent or empty value, or
	        	// the text "null", fails the check at the first such name.
	        	String key = paramList[i].trim();
	        	String value = sdkConfigMap.get(key);
	        	if (value == null || "null".equals(value) || "".equals(value)) {
	        		result = false;
	        		break;
	        	}
	        }
		} else {
			result = false;
		}
		
		return result;
	}
	
    /**
     * 校验下载到的配置数据，并解析为SdkConfig
     * @param resultData
     * @return
     */
    private static SdkConfig validateAndGetConfig(String resultData) {
    	
        SdkConfig sdkConfig = null;
        if (resultData == null) {
            return null;
        }
        
        Map<String, String> hashMap = new HashMap<String, String>();
        try {
            
            Gson gson = new Gson();
            Map<String, String> sdkConfigMap;
            sdkConfigMap = gson.fromJson(resultData, hashMap.getClass());
            if (sdkConfigMap == null) {
                return null;
            }
            // The token, DES-decrypted with DES_KEY, must equal the MD5 of the SdkConfig field
            // text plus MD5_SALT; only then is that field decrypted and parsed. Any error yields
            // null.
            String keyStr = DesUtil.decrypt(sdkConfigMap.get("token"), DES_KEY);
            Object object = sdkConfigMap.get("SdkConfig");
            String jsonResultStr = object.toString();
            String calc_md5 = MD5Util.getMD5(jsonResultStr + MD5_SALT);
            if (calc_md5 == null) {
                return null;
            }
            if (calc_md5.equals(keyStr)) {
                String sdkConfigStr = DesUtil.decrypt(jsonResultStr, DES_KEY);
                if (sdkConfigStr != null) {
                    sdkConfig = gson.fromJson(sdkConfigStr, SdkConfig.class);
                }
            } else {
                sdkConfig = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            sdkConfig = null;
        }
        return sdkConfig;
    }

    /**
     * 载入默认的sdk配置
     */
    public static void loadDefaultSdkConfig(String dirStr) {
        try {
            String sdkResultStr = null;
            StringBuffer filePath = new StringBuffer();
            // This is the name configSdk saves under, e.g. channelType gp and game ds2 give
            // gp_ds2_sdkconfig.txt in dirStr.
            filePath.append(PropertiesUtil.getPropertiesValue("channelType")).append("_").append(PropertiesUtil.getPropertiesValue("game")).append("_").append("sdkconfig.txt");
            String fileStr = FileUtil.loadData(dirStr, filePath.toString());
            if (fileStr != null) {
                sdkResultStr = fileStr;
            }
            gSdkConfig = validateAndGetConfig(sdkResultStr);
            if (gSdkConfig != null) {
            	return;
            }
            // The fallback is the property whose key is the game value itself, verified like a
            // downloaded response.
            sdkResultStr = PropertiesUtil.getPropertiesValue(PropertiesUtil.getPropertiesValue("game")); //加载打包<game>配置
			gSdkConfig = validateAndGetConfig(sdkResultStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从应用files目录下的leitingSdk目录载入默认配置
     * @param context
     */
    public static void loadDefaultSdkConfig(Context context) {
        // The cached file is found here only if this directory is the same one
        // PritatixSDK.getSdkDirectory() names for configSdk's save.
        String dirStr = context.getFilesDir().getPath() + "/pritatixSdk";
        loadDefaultSdkConfig(dirStr);
    }
	
	
}
