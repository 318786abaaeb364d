/*
 * Shows a notification for each incoming Firebase data message. Then, if the payload names a Unity
 * callback, it sends that object and method an empty message on the UI thread. showNotification
 * builds the notification the same way as the alarm receiver, but it always posts under id 1 and
 * falls back to red when no color is given. Sound and vibration follow the "sound" and "vibrate"
 * fields, and only from 09:00 to 22:59. Those fields live on the service instance, so a message
 * without one of the keys reuses the previous value.
 */
package com.lanrotor.hdnative;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Both start false and keep the last value any message set.
     */
    boolean sound = false;
    boolean vibrate = false;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The value is parsed as an integer and any nonzero number turns the option on, e.g. "2"
        // gives true and "0" gives false.
        if (remoteMessage.getData().containsKey("sound") )
            sound = Integer.parseInt(remoteMessage.getData().get("sound")) != 0;

        if (remoteMessage.getData().containsKey("vibrate") )
            vibrate = Integer.parseInt(remoteMessage.getData().get("vibrate")) != 0;

        // The payload key "alert" carries the body text, and "cbclass" and "cbmethod" name the
        // Unity receiver of the callback.
        showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("alert"),remoteMessage.getData().get("packageName"),remoteMessage.getData().get("cbclass"),remoteMessage.getData().get("cbmethod"),remoteMessage.getData().get("iconcolor"));
    }

    String title ;

    String message ;

    private void showNotification(String title, String message,String package_name,final String cClass,String cMethod,String iconcolor ) {

        if (package_name == null || package_name.isEmpty())
            return;

        //Launch Activity
        PackageManager packageManager = getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(package_name);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Every push uses request code 0, unlike the alarm receiver, which uses its id.
        PendingIntent pIntent = PendingIntent.getActivity(this,0, launchIntent,PendingIntent.FLAG_ONE_SHOT);

        NotificationManager m_notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The system's default notification sound, attached only when sound is on.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification.Builder builder = null;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "channel-01";
            String channelName = "Stealer";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);

            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);


            notificationChannel.enableLights(true);
            // A null or empty color falls back to red. Otherwise Color.parseColor expects a form
            // such as "#FF8800".
            if(iconcolor != null && !iconcolor.isEmpty()) {
                notificationChannel.setLightColor(Color.parseColor(iconcolor));
            }
            else {
                notificationChannel.setLightColor(Color.RED);
            }

            m_notificationManager.createNotificationChannel(notificationChannel);
        }
        else
        {
            builder = new Notification.Builder(this);
        }



        try {

            Resources res = getPackageManager().getResourcesForApplication(package_name);
            int pushIconId = res.getIdentifier("pushicon", "drawable", package_name);
            BitmapDrawable pushIcon = (BitmapDrawable) getResources().getDrawable(pushIconId);

            int appIconId = res.getIdentifier("app_icon", "drawable", package_name);
            BitmapDrawable appIcon = (BitmapDrawable) getResources().getDrawable(appIconId);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                builder.setSmallIcon(Icon.createWithBitmap(pushIcon.getBitmap()));
                builder.setLargeIcon(appIcon.getBitmap());

                // Same red fallback as the channel light.
                if (iconcolor != null && !iconcolor.isEmpty()) {
                    builder.setColor(Color.parseColor(iconcolor));
                }
                else {
                    builder.setColor(Color.RED);
                }
            }
            else {
                builder.setSmallIcon(pushIconId);
                builder.setLargeIcon(appIcon.getBitmap());
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        builder.setContentText(message);
        builder.setContentTitle(title);
        builder.setAutoCancel(true);

        builder.setContentIntent(pIntent);

        // Outside 09:00 to 22:59 neither sound nor vibration is applied, even when both flags are
        // set. For example, at 08:59 HOUR_OF_DAY is 8.
        final Calendar c = Calendar.getInstance();
        if(c.get(Calendar.HOUR_OF_DAY) < 9 || c.get(Calendar.HOUR_OF_DAY) > 22)
        {}
        else
        {

            if (sound && vibrate) {

                builder.setSound(soundUri);

                builder.setVibrate(new long[] {0, 1000});
            }
            else if (sound)
            {
                builder.setSound(soundUri);
            }
            else if (vibrate)
            {
                builder.setVibrate(new long[] {0, 1000});
            }
        }

        // The id is always 1, so a new push replaces the one still showing.
        m_notificationManager.notify(1,        builder.build()); //1은 ID를 나타내며, 이 ID를 통해서 Notification을 소거 할 수 있습니다.

        // The callback runs only after the notification is posted, and only when both names are
        // non-empty.
        if (cClass != null && cMethod != null && !cClass.isEmpty() && !cMethod.isEmpty()) {
            try {

                // Without a current Unity activity the callback is skipped with no report.
                if ( UnityPlayer.currentActivity != null) {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        public void run() {

                            UnityPlayer.UnitySendMessage(cClass, cMethod, "");
                        }
                    });

                }
            } catch (Exception e) {
                // Any failure in dispatching the callback is only printed, so the notification
                // stays posted.
                System.out.println(e.getMessage());
            }
        }
    }
}
