/*
 * Wraps the IronSource SDK's rewarded video as a single lazily created instance that reports each
 * ad outcome to the game as JSON through ChannelSDK. initSDK reads the config, builds the
 * placement list, starts the SDK and registers this object as its listener; isVideoAdLoaded,
 * onResume and onPause do nothing until that succeeds. showAd keeps the caller's request object
 * and shows the placement chosen by curFrom on the main thread. The SDK callbacks then send play,
 * award, close or error statuses into that same object.
 */
package org.cocos2dx.javascript;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdUtil implements RewardedVideoListener {

	/**
	 * Values written into the status field of each callback built by adCallback.
	 */
	public static final int AD_STATUS_CLOSE = 1;
	public static final int AD_STATUS_AWARD = 0;
	public static final int AD_STATUS_PLAY = 2;
	public static final int AD_STATUS_ERROR = 3;

	/**
	 * Request object from the last showAd; each later callback adds content and status to it and
	 * sends it again, so the caller's own fields come back with the result.
	 */
	private JSONObject curObj;
	
	private boolean isInit = false;
	private static AdUtil _instance;	

	private AdUtil() {
		
	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static AdUtil getInstance() {
		if (_instance == null) {
			_instance = new AdUtil();
		}

		return _instance;
	}
	
	/**
	 * onRewardedVideoAdShowFailed reports an error only while this is set and then clears it, so a
	 * second failure for the same show is not reported.
	 */
	private boolean isDispatchWatch = false;
	/**
	 * Set only by the reward callback; cleared when a show starts and after each close, so a
	 * reward never carries over to the next ad.
	 */
	private boolean isAdRewarded = false;

	/*Iron Source*/
	private String ironPlacementName;
	private List<String> ironPlacementNameList; 
	/*Iron Source*/

	private boolean closeReward = false;
	
	/**
	 * Index into ironPlacementNameList; the latest value from initSDK or isVideoAdLoaded picks the
	 * placement for the next showAd.
	 */
	private int curFrom = 0;
	
	/**
	 * With the test list "gem,manor,map,arena", from 2 gives "map", while -1 or 7 fall back to the
	 * default ironPlacementName.
	 */
	private String getIronPlacementName(int from) {
		if (from >= 0 && from < ironPlacementNameList.size()) {
			return ironPlacementNameList.get(from);
		}
		
		return ironPlacementName;
	}
	
	public void loadVideoAd(int from) { 
	}
	
	public void loadAd() { 
	}

	public void initSDK(JSONObject info){
		try {
			// When true, closing the ad counts as a reward even without a reward callback.
			closeReward = info.optBoolean("closeReward");
			
			String ironAppKey = "";
			boolean test = info.optBoolean("test");
			String placements = "";
			
			if(test){
				ironAppKey = "YOUR_IRONSOURCE_APP_KEY";
				ironPlacementName = "gem";
				placements = "gem,manor,map,arena";
			}else{
				ironAppKey = info.optString("ironAppKey");
				ironPlacementName = info.optString("ironPlacement");
				placements = info.optString("ironPlacements");
			}
			
			ironPlacementNameList = new ArrayList<String>();
			
			// Without a placement list, the default name becomes the only entry, so index 0 still
			// resolves.
			if (SDKTools.isEmpty(placements)) {
				ironPlacementNameList.add(ironPlacementName);
			} else {
				String[] pts = placements.split(",");
				// A string of only commas, such as ",", splits into an empty array, so the default
				// name is used instead.
				if (pts.length > 0) {
					for (int i = 0; i < pts.length; i++) {
						ironPlacementNameList.add(pts[i]);
					}
				} else {
					ironPlacementNameList.add(ironPlacementName);
				}
			}
			
			curFrom = info.optInt("from", 0);
			
			// Only the rewarded video unit is started; the listener is set right after so show
			// callbacks reach this object.
			IronSource.init(SysUtil.getActivity(), ironAppKey, IronSource.AD_UNIT.REWARDED_VIDEO);
			IronSource.setRewardedVideoListener(this);

			
			if (test) {
				IronSource.setAdaptersDebug(true);
				IntegrationHelper.validateIntegration(SysUtil.getActivity());
			}
			
			// Reached only when nothing above threw; an exception is swallowed and leaves isInit
			// false.
			isInit = true;
		} catch (Exception e) {
		}
	}
	
	/**
	 * Before any showAd there is no request object, so a new one is built with the ad-video
	 * action.
	 */
	private void adCallback(int status, String content) {
		try {
			if (curObj != null) {
				curObj.put("content", content);
				curObj.put("status", status);
				ChannelSDK.callCommonPlatformCallback(curObj.toString());
			} else {
				JSONObject callback = new JSONObject();
				callback.put("action", SDKAction.AD_VEDIO);
				callback.put("content", content);
				callback.put("status", status);

				ChannelSDK.callCommonPlatformCallback(callback.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isVideoAdInit(){
		return isInit;
	}
	
	/**
	 * Also records from as curFrom, so the next showAd uses the placement for this slot.
	 */
	public boolean isVideoAdLoaded(int from, boolean autoLoad){
		if(isInit == false){
			return false;
		}
		
		curFrom = from;
		
		return IronSource.isRewardedVideoAvailable();
	}
	
	public void showAd(final JSONObject itemData){
		curObj = itemData;
		
		// Availability is checked again on the main thread, and an unavailable ad is reported at
		// once as an error.
		SysUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if (IronSource.isRewardedVideoAvailable()) {
					isDispatchWatch = true;
					isAdRewarded = false;
					IronSource.showRewardedVideo(getIronPlacementName(curFrom));
				} else {
					adCallback(AD_STATUS_ERROR, "haven't Available");
				}
			}
		});
	}
	
	protected void onResume(){
		if(isInit == true){
			IronSource.onResume(SysUtil.getActivity());
		}
	}
	
	protected void onPause(){
		if (isInit == true) {
			IronSource.onPause(SysUtil.getActivity());
		}
	}

	
	/*Iron Source*/
	@Override
	public void onRewardedVideoAdOpened() {
		SDKTools.sdkLog("[IronSource onRewardedVideoAdOpened]");
		adCallback(AD_STATUS_PLAY, "start show");
		loadAd();
	}

	@Override
	public void onRewardedVideoAdClosed() {
		SDKTools.sdkLog("[IronSource onRewardedVideoAdClosed]");

		// Example: with closeReward false and no reward callback before close, status 1 (close) is
		// sent rather than 0 (award).
		if(closeReward == true || isAdRewarded == true){
			adCallback(AD_STATUS_AWARD, "show end and award.");
		}else{
			adCallback(AD_STATUS_CLOSE, "close before show end");
		}
		
		isAdRewarded = false;

		loadAd();
	}

	@Override
	public void onRewardedVideoAvailabilityChanged(boolean available) {
		SDKTools.sdkLog("[IronSource onRewardedVideoAvailabilityChanged]:" + available);
	}

	@Override
	public void onRewardedVideoAdStarted() {
		SDKTools.sdkLog("[IronSource onRewardedVideoAdStarted]");
	}

	@Override
	public void onRewardedVideoAdEnded() {
		SDKTools.sdkLog("[IronSource onRewardedVideoAdEnded]");
	}

	@Override
	public void onRewardedVideoAdRewarded(Placement placement) {
		SDKTools.sdkLog("[IronSource onRewardedVideoAdRewarded]");

		// The award itself is reported only when the ad is closed.
		isAdRewarded = true;
	}

	@Override
	public void onRewardedVideoAdShowFailed(IronSourceError error) {
		SDKTools.sdkLog("[IronSource onRewardedVideoAdShowFailed]");

		if(isDispatchWatch == true){

			isDispatchWatch = false;
			
            adCallback(AD_STATUS_ERROR, "show error");
            
		}
	}

	@Override
	public void onRewardedVideoAdClicked(Placement placement) {
		SDKTools.sdkLog("[IronSource onRewardedVideoAdClicked]");
	}
	/*Iron Source*/
}
