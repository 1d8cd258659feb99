/*
 * Sets up a single advertiser instance from an Activity and a key. init builds it once; its
 * constructor hands the key and package name to config, starts a background location lookup,
 * checks stored referrer data and, on first run, reads Play install referrer details. Results are
 * passed on through calls to a, keyed to the activity, and first-run state is held in the
 * enjoy_advertiser_info preferences.
 */
package link.enjoy.advertiser;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.HashMap;

public class EnjoyAdvertiser {

    /**
     * init sets this application context before the constructor runs; initInstallReferrer builds
     * its client from it, so that order must hold.
     */
    public static Context context;
    private static EnjoyAdvertiser instance;
    private InstallReferrerClient installReferrerClient;
    private Activity activity;
    private static b config;

    private EnjoyAdvertiser(final Activity activity, String key) {
        this.activity = activity;
        config = b.a();
        config.a(key);
        config.b(activity.getPackageName());

        initInstallReferrer();

        //获取位置信息
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocationUtil.getLocation(activity, new LocationUtil.LocationCallback() {
                    @Override
                    public void onLocationSuccess(Address location) {
                        // This runs only on a successful lookup; on failure config never receives
                        // an Address.
                        config.a(location);
                        //位置信息获取成功
                        a.a();
                    }

                    @Override
                    public void onLocationFail() {

                    }
                });
            }
        }).start();

        //检测是否有 referrerData
        String referrerData = activity.getSharedPreferences("enjoy_advertiser_info", Context.MODE_PRIVATE)
                .getString("referrerData", "");
        if (!TextUtils.isEmpty(referrerData)) {
            // Non-empty referrerData saved under enjoy_advertiser_info triggers a.b at startup.
            a.b(activity);
        }
    }

    private void initInstallReferrer() {
        //首次记录渠道信息
        boolean isReportInfo = activity
                .getSharedPreferences("enjoy_advertiser_info", Context.MODE_PRIVATE)
                .getBoolean("installReferrerInfo", false);
        // The referrer is read only while installReferrerInfo is false in preferences; otherwise
        // no client is created.
        if (!isReportInfo) {
            //上报google referrer信息
            installReferrerClient = InstallReferrerClient.newBuilder(context).build();
            installReferrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            // Connection established.
                            reportInstallReferrer();
                            break;
                        default:
                            break;
                    }
                    // The connection is closed after any setup result; on OK this happens only
                    // after reportInstallReferrer has read the details.
                    installReferrerClient.endConnection();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        }
    }

    private void reportInstallReferrer() {
        try {
            ReferrerDetails referrerDetails = installReferrerClient.getInstallReferrer();
            //获取渠道信息
            String referrer = referrerDetails.getInstallReferrer();
            //获取渠道点击时间
            long referrerClickTimestampSeconds = referrerDetails.getReferrerClickTimestampSeconds();
            //获取app安装时间
            long installBeginTimestampSeconds = referrerDetails.getInstallBeginTimestampSeconds();

            HashMap<String, String> map = new HashMap<>();
            map.put("installReferrer", referrer);
            // Both timestamps are in seconds and are sent as decimal strings.
            map.put("referrerClickTimes", String.valueOf(referrerClickTimestampSeconds));
            map.put("installBeginTimes", String.valueOf(installBeginTimestampSeconds));
            a.a(activity, map);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void init(Activity activity, String key) {
        // With this double-checked lock, only the first call builds the instance and calls
        // a.a(activity); later calls, even with another key, do nothing.
        if (instance == null) {
            synchronized (EnjoyAdvertiser.class) {
                if (instance == null) {
                    context = activity.getApplicationContext();
                    instance = new EnjoyAdvertiser(activity, key);
                    a.a(activity);
                }
            }
        }
    }
}
