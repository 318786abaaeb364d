/*
 * Checks that SetNotification schedules one alarm per id and that the notification appears only
 * once that alarm is delivered, then that the cancel calls remove both alarms and shown
 * notifications. Alarms never fire by themselves under Robolectric, so fireAlarms plays the
 * system's part, and the tests read every result back through the shadow alarm and notification
 * managers.
 */
package com.lanrotor.hdnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private Activity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void launch() {
        Context context = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(hdnative.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Fires every scheduled alarm as Android does when it is due. */
    private void fireAlarms() throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            alarm.operation.send();
        // Idling the main looper runs whatever the sent intents queued there, so any notification
        // is posted before fireAlarms returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title(int id) {
        return notifications.getNotification(id).extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void setNotificationPostsItWhenTheAlarmFires() throws Exception {
        long before = System.currentTimeMillis();
        hdnative.SetNotification(activity, 5, "Energy", "Full again", 60000, "#00FF00");
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).type);
        // The trigger time is the wall-clock time at the call plus the 60000 ms delay, so it must
        // fall between the clock read before the call and the clock read now, each plus 60000.
        assertTrue(scheduled.get(0).triggerAtTime >= before + 60000);
        assertTrue(scheduled.get(0).triggerAtTime <= System.currentTimeMillis() + 60000);

        fireAlarms();
        Notification shown = notifications.getNotification(5);
        assertEquals("Energy", title(5));
        assertEquals("Full again", shown.extras.getString(Notification.EXTRA_TEXT));
        // The "#00FF00" argument must be parsed into the notification colour, equal to
        // Color.GREEN.
        assertEquals(Color.GREEN, shown.color);
        assertNotNull(shown.getSmallIcon());
        assertNotNull(shown.getLargeIcon());
        // Auto-cancel is set and the content intent opens hdnative, so tapping the notification
        // brings the game back and clears it.
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(hdnative.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void eachIdKeepsItsAlarmAndCancelRemovesIt() throws Exception {
        hdnative.SetNotification(activity, 1, "First", "a", 1000, "#FF0000");
        hdnative.SetNotification(activity, 2, "Second", "b", 2000, "#0000FF");
        // Distinct ids keep distinct alarms; the second SetNotification does not replace the
        // first.
        assertEquals(2, alarms.getScheduledAlarms().size());
        fireAlarms();
        assertEquals("First", title(1));
        assertEquals("Second", title(2));
        // Each content intent is sent as a tap would send it; the test only requires that this
        // does not throw.
        notifications.getNotification(1).contentIntent.send();
        notifications.getNotification(2).contentIntent.send();

        // Firing left both alarms scheduled, so CancelNotification must remove id 1's pending
        // alarm as well as its shown notification, leaving one of each.
        hdnative.CancelNotification(activity, 1);
        assertNull(notifications.getNotification(1));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(1, notifications.size());
        // The cancel-all call must empty both the notification list and the alarm list.
        hdnative.CancelAllNofitication(activity);
        assertEquals(0, notifications.size());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
