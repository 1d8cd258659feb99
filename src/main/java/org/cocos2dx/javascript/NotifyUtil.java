/*
 * Posts and clears status-bar notifications. sendNotify2 builds one notification from the intent's
 * string extras and posts it under NOTIFY_ID with the "from" extra as its tag, so each tag holds
 * at most one notification and a newer post with the same tag replaces the older one.
 * cancleAllNotify removes the five tags named by the constants.
 */
package org.cocos2dx.javascript;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.ljoy.chatbot.R;

public class NotifyUtil {
    public static final String NOTIFY_CHANNEL_ID = "823";
    public static final int NOTIFY_ID = 666;
    public static final String DEFAULT = "default";
    public static final String PUB = "pub";
    public static final String MARKET = "market";
    public static final String MANOR = "manor";
    public static final String MOP = "mop";

    public static void sendNotify(Context context, Intent intent) {
    }

    public static void sendNotify2(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String content = intent.getStringExtra("content");
        // Missing extras become empty text; a missing "from" falls back to DEFAULT, which is one
        // of the tags cancleAllNotify clears.
        if (null == content) {
            content = "";
        }
        String from = intent.getStringExtra("from");
        if (null == from) {
            from = DEFAULT;
        }
        String title = intent.getStringExtra("title");
        if (null == title) {
            title = "";
        }
        String ticker = intent.getStringExtra("ticker");
        if (null == ticker) {
            ticker = "";
        }
        // Tapping opens AppActivity; with the fixed request code 1 and FLAG_UPDATE_CURRENT, every
        // post reuses one PendingIntent instead of making a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
                new Intent(context, AppActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(content);// "通知内容"
        builder.setTicker(ticker);// "状态栏显示的通知文本提示"
        builder.setAutoCancel(true);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));// 设置下拉列表中的图标(大图标) context.getResources()->是得到资源的关键
        builder.setSmallIcon(com.ValnoTor.DungeonSurvivor2.R.drawable.android_push);// 设置状态栏内的小图标
        builder.setWhen(System.currentTimeMillis());// 设置通知时间
        builder.setContentIntent(pendingIntent);//  点击后，就去启动这个 pendingIntent
        manager.notify(from, NOTIFY_ID, builder.getNotification());// 显示状态栏
    }

    public static void cancleAllNotify(Context context) {
        NotificationManager m = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Only these five tags are cleared; a notification posted with any other "from" value
        // stays.
        m.cancel(DEFAULT, NOTIFY_ID);
        m.cancel(PUB, NOTIFY_ID);
        m.cancel(MARKET, NOTIFY_ID);
        m.cancel(MANOR, NOTIFY_ID);
        m.cancel(MOP, NOTIFY_ID);
    }
}
