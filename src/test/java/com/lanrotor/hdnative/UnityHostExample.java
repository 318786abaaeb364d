/*
 * Walks through the bridge once as a game would: launch, country and token lookups, a toast, a
 * scheduled notification delivered on the spot, and a push message, printing each result. Because
 * ShadowLog writes to standard output, the Unity callbacks and hdnative's own log lines appear
 * interleaved with the printed results.
 */
package com.lanrotor.hdnative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays Unity's part: launches hdnative as Android does, then calls the bridge as the game's
 * scripts do and prints what comes back. An example, not a test: it asserts nothing and surefire's
 * default run leaves it out. Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        // Without this, log lines, including every UnitySendMessage call, stay inside Robolectric
        // and nothing of Unity's side would be printed.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(hdnative.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        System.out.println("launched: " + activity.getClass().getName());

        System.out.println("GetCountry: " + hdnative.GetCountry(activity));
        System.out.println("GetPushToken: " + hdnative.GetPushToken(activity));
        hdnative.ShowToast("Daily reward");

        hdnative.SetNotification(activity, 7, "Energy", "Your energy is full", 60000, "#00AA00");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The delay is truncated to whole seconds: a 60000 ms alarm read a few milliseconds later,
        // say at 59996 ms, prints 59 s.
        System.out.println("SetNotification: alarm due in " + (alarm.triggerAtTime - System.currentTimeMillis()) / 1000 + " s; delivering it as it falls due");
        // Firing sends the alarm's intent, and idling the main looper lets it run so notification
        // 7 is posted.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, String> data = new HashMap<>();
        data.put("title", "Raid");
        data.put("alert", "Zombies at the gate");
        data.put("packageName", context.getPackageName());
        data.put("iconcolor", "#3366FF");
        // Only title, text, package, colour and callback are given; sound and vibrate are left
        // out.
        data.put("cbclass", "PushManager");
        data.put("cbmethod", "OnPush");
        System.out.println("push message: " + data);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Lists whatever is now shown, which should include notification 7 and the push's
        // notification 1.
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            Notification n = shown.getNotification();
            // Masking to the low 24 bits drops the alpha, so a colour parsed from "#3366FF" is
            // held as 0xFF3366FF and prints as #3366FF.
            System.out.println("notification " + shown.getId() + ": " + n.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getString(Notification.EXTRA_TEXT) + String.format(" colour #%06X", n.color & 0xFFFFFF));
        }
    }
}
