/*
 * Feeds push messages straight into MyFirebaseMessagingService.onMessageReceived and checks the
 * notification it posts and the Unity callback it makes. Each test starts from a full data map,
 * and JUnit builds a new instance per test, so edits one test makes to the map do not leak into
 * the next.
 */
package com.lanrotor.hdnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private MyFirebaseMessagingService service;
    private ShadowNotificationManager notifications;
    private Map<String, String> data = new HashMap<>();

    @Before
    public void launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Launching hdnative first puts it in UnityPlayer.currentActivity before the service runs.
        Robolectric.buildActivity(hdnative.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        data.put("title", "Raid");
        data.put("alert", "Zombies at the gate");
        data.put("packageName", context.getPackageName());
        data.put("iconcolor", "#0000FF");
        data.put("sound", "1");
        data.put("vibrate", "0");
        data.put("cbclass", "PushManager");
        data.put("cbmethod", "OnPush");
    }

    @Test
    public void pushPostsNotificationOneAndCallsUnity() {
        service.onMessageReceived(new RemoteMessage(data));
        // The push is posted under the fixed id 1.
        Notification shown = notifications.getNotification(1);
        assertEquals("Raid", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Zombies at the gate", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Color.BLUE, shown.color);
        // The callback goes to the object and method named by cbclass and cbmethod, with an empty
        // message.
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals("PushManager.OnPush(\"\")")));
    }

    @Test
    public void noPackageShowsNothingAndColourFallsBackToRed() {
        data.remove("packageName");
        service.onMessageReceived(new RemoteMessage(data));
        // Without packageName the service posts nothing at all.
        assertEquals(0, notifications.size());

        data.put("packageName", RuntimeEnvironment.getApplication().getPackageName());
        data.put("iconcolor", "");
        service.onMessageReceived(new RemoteMessage(data));
        // The same map with the package restored but an empty iconcolor still posts under id 1,
        // and the colour falls back to Color.RED rather than throwing.
        assertEquals(Color.RED, notifications.getNotification(1).color);
    }
}
