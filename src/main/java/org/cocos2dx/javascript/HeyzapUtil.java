/*
 * Wraps Heyzap rewarded video ads and reports each ad event to the game as a JSON message through
 * ChannelSDK. initSDK starts the SDK, registers listeners and prefetches an ad; showAd and loadAd
 * run on the main thread. showAd sets isDispatchWatch when it displays an ad, so only the first
 * completion, cancel or show failure of that display is reported.
 */
package org.cocos2dx.javascript;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;

import org.json.JSONObject;

public class HeyzapUtil {
	private static HeyzapUtil _instance = null;

	/**
	 * 奖励视频状态
	 */
	public static final int AD_STATUS_AWARD = 0;
	/**
	 * These are the status values in the callback JSON; AD_STATUS_AWARD is sent only for a
	 * completed display started by showAd.
	 */
	public static final int AD_STATUS_CLOSE = 1;
	public static final int AD_STATUS_PLAY = 2;
	public static final int AD_STATUS_ERROR = 3;
	
	// 是否初始化
	private boolean isInit = false;

	// dispatch广告动作状态
	private boolean isDispatchWatch = false;

	// 奖励是否已经dispatch
	@SuppressWarnings("unused")
	private boolean isAdRewarded = false;

	/**
	 * 单例模式
	 */
	private HeyzapUtil() {
	}

	/**
	 * The instance is created lazily on the first call and kept in a static field.
	 */
	public static HeyzapUtil getInstance() {
		if (_instance == null) {
			_instance = new HeyzapUtil();
		}
		return _instance;
	}

	/**
	 * 初始化广告配置函数
	 */
	public void initSDK(String userId) {
		HeyzapAds.start(userId, SysUtil.getActivity());
		IncentivizedAd
				.setOnIncentiveResultListener(new HeyzapAds.OnIncentiveResultListener() {
					// This is called when the ad has a completion event
					@Override
					public void onComplete(String tag) {
						SDKTools.sdkLog("[Heyzap IncentivizedAd Audio Complete]:" + tag);
						if (isDispatchWatch) {
							isDispatchWatch = false;
							adCallback(AD_STATUS_AWARD, "show end and award.");
						}
					}

					// This is called when the ad has an incomplete or cancel event
					@Override
					public void onIncomplete(String tag) {
						SDKTools.sdkLog("[Heyzap IncentivizedAd Audio Incomplete]:" + tag);
						if (isDispatchWatch) {
							isDispatchWatch = false;
							adCallback(AD_STATUS_CLOSE, "close before show end");
						}
					}
				});

		IncentivizedAd.setOnStatusListener(new HeyzapAds.OnStatusListener() {
			@Override
			public void onShow(String tag) {
				SDKTools.sdkLog("[Heyzap IncentivizedAd Audio Show]:" + tag);
				// PLAY is reported for every show, whether or not showAd started it, and the next
				// ad is prefetched right away.
				adCallback(AD_STATUS_PLAY, "start show");

				// 获取下一次广告
				loadAd();
			}

			@Override
			public void onClick(String tag) {
				SDKTools.sdkLog("[Heyzap IncentivizedAd Click]:" + tag);
			}

			@Override
			public void onHide(String tag) {
				SDKTools.sdkLog("[Heyzap IncentivizedAd Audio Hide]:" + tag);
			}

			@Override
			public void onFailedToShow(String tag) {
				SDKTools.sdkLog("[Heyzap IncentivizedAd Show Failed]:" + tag);
				if(isDispatchWatch) {
					isDispatchWatch = false;
					adCallback(AD_STATUS_ERROR, "show error");
				}
				
			}

			@Override
			public void onAvailable(String tag) {
				SDKTools.sdkLog("[Heyzap IncentivizedAd Fetch Available]:" + tag);
			}

			@Override
			public void onFailedToFetch(String tag) {
				SDKTools.sdkLog("[Heyzap IncentivizedAd Fetch Failed]:" + tag);
				// This is sent without checking isDispatchWatch, so a fetch failure reaches the
				// game even when no display is pending.
				adCallback(AD_STATUS_ERROR, "fetch error"); // 广告获取错误的状况dispatch
			}

			@Override
			public void onAudioStarted() {
				SDKTools.sdkLog("[Heyzap IncentivizedAd Audio Started]");
			}

			@Override
			public void onAudioFinished() {
				SDKTools.sdkLog("[Heyzap IncentivizedAd Audio Finished]");
			}
		});

		// 预加载广告
		IncentivizedAd.fetch();
		isInit = true;
	}

	/**
	 * 广告回调函数的抽象
	 */
	private void adCallback(int state, String msg) {
		// The message carries action, content and status; a JSON error is only logged and the
		// callback is dropped.
		try {
			JSONObject json = new JSONObject();
			json.put("action", SDKAction.AD_VEDIO);
			json.put("content", msg);
			json.put("status", state);
			ChannelSDK.callCommonPlatformCallback(json.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 广告是否初始化完毕
	 * 
	 * @return 是否初始化完毕
	 */
	public boolean isVideoAdInit() {
		return this.isInit;
	}

	/**
	 * 广告是否加载完毕
	 * 
	 * @return 广告加载是否完毕
	 */
	public boolean isVideoAdLoaded() {
		// 广告还没初始化
		if (!this.isInit) {
			// This returns false before initSDK, so IncentivizedAd is not queried first.
			return false;
		}
		return IncentivizedAd.isAvailable();
	}

	/**
	 * 展示广告
	 * 
	 * @param json
	 *            无参
	 */
	public void showAd(JSONObject json) {
		// 在主线程展示广告
		SysUtil.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// 没有获取到广告
				if (!IncentivizedAd.isAvailable()) {
					// With no ad ready, a fetch is started and the error is reported at once
					// rather than after the fetch.
					IncentivizedAd.fetch();
					adCallback(AD_STATUS_ERROR, "haven't fetch");
				} else {
					// The flag is set before display so the listeners treat their next terminal
					// event as the result of this request.
					isDispatchWatch = true;
					IncentivizedAd.display(SysUtil.getActivity());
				}
			}
		});
	}

	public void loadAd() {
		// 在主线程加载广告
		SysUtil.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// 没有获取到广告
				if (!IncentivizedAd.isAvailable()) {
					// The fetch is skipped when an ad is already available.
					IncentivizedAd.fetch();
				}
			}
		});
	}
}
