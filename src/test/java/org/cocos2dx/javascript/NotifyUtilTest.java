/*
 * Tests that NotifyUtil.sendNotify2 posts one notification for each "from" tag, all with
 * NOTIFY_ID, so a later send with the same tag replaces the earlier one. It also tests that each
 * notification opens AppActivity and that cancleAllNotify removes every tag here but guild.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotifyUtilTest {

    @Test
    public void oneNotificationPerTagOpeningTheGameAndAllFiveCancelled() throws Exception {
        AppActivity activity = GameRun.start();
        // There are seven sends but six distinct tags, because "pub" comes twice, so six
        // notifications are expected; the null tag is posted as "default".
        String[] tags = {"pub", "pub", "market", null, "manor", "mop", "guild"};
        for (int i = 0; i < tags.length; i++) {
            NotifyUtil.sendNotify2(activity, new Intent().putExtra("from", tags[i])
                    .putExtra("title", "Title " + i).putExtra("content", "Content " + i));
        }
        ShadowNotificationManager manager = shadowOf(activity.getSystemService(NotificationManager.class));
        assertEquals(6, manager.size());
        Notification pub = manager.getNotification("pub", NotifyUtil.NOTIFY_ID);
        // The second "pub" send (index 1) has replaced the first one.
        assertEquals("Title 1", pub.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Content 1", pub.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Title 3", manager.getNotification("default", NotifyUtil.NOTIFY_ID).extras.getString(Notification.EXTRA_TITLE));
        // The saved intent behind the notification's content intent names AppActivity, so a tap
        // opens the game.
        Intent opens = shadowOf(pub.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), opens.getComponent().getClassName());

        NotifyUtil.cancleAllNotify(activity);
        // Of the six, only guild remains, so the other five tags are cancelled.
        assertEquals(1, manager.size());
        assertNotNull(manager.getNotification("guild", NotifyUtil.NOTIFY_ID));
    }
}
