/*
 * Turns an alarm broadcast into a posted notification. It reads the title, message, package, id
 * and color extras that hdnative.SetNotification put on the intent, builds a tap intent that
 * relaunches that package's launcher activity, and posts the notification under the same id. On
 * Android O and later it first registers the high-importance channel "channel-01", with lights in
 * the given color. Icons come from the package's "pushicon" and "app_icon" drawables. Vibration is
 * added only from 09:00 to 22:59 local time.
 */
package com.lanrotor.hdnative;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("HoneydewGames","HoneydewGames AlarmBroadcastReceiver 1");


        String title  = intent.getStringExtra("TITLE");
        String message = intent.getStringExtra("COMMENT");
        String package_name = intent.getStringExtra("PACKAGE_NAME");
        // A missing "ID" extra yields 0, so all such alarms share notification id 0 and request
        // code 0.
        int IDNumber =  intent.getIntExtra("ID",0);
        String iconcolor = intent.getStringExtra("COLOR");


        // Without a package name there is nothing to launch and no resources to load icons from,
        // so the broadcast is dropped before any notification work.
        if (package_name == null || package_name.isEmpty())
            return;

        Log.d("HoneydewGames","HoneydewGames AlarmBroadcastReceiver 2");

        //Launch Activity
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(package_name);

        Log.d("HoneydewGames","HoneydewGames AlarmBroadcastReceiver 3");


        // NEW_TASK is needed to start an activity from a receiver's context. SINGLE_TOP with
        // CLEAR_TOP brings a running instance forward instead of stacking a new one.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code IDNumber gives each notification its own tap intent, which FLAG_ONE_SHOT
        // lets fire once.
        PendingIntent pIntent = PendingIntent.getActivity(context,IDNumber, launchIntent,PendingIntent.FLAG_ONE_SHOT);

        NotificationManager m_notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Log.d("HoneydewGames","HoneydewGames AlarmBroadcastReceiver 4");

       Notification.Builder builder = null;
        Log.d("HoneydewGames","HoneydewGames AlarmBroadcastReceiver 5");

        // From Android O a notification appears only through a channel, so the channel is created
        // before the builder is used.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "channel-01";
            String channelName = "Stealer";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);

            builder = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);


            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.parseColor(iconcolor));

            m_notificationManager.createNotificationChannel(notificationChannel);
        }
        else
        {
            builder = new Notification.Builder(context);
        }



        try {

            // Identifiers are looked up in the target package, but the drawables are loaded
            // through this app's own resources. They agree because SetNotification passes this
            // app's package name.
            Resources res = context.getPackageManager().getResourcesForApplication(package_name);
            int pushIconId = res.getIdentifier("pushicon", "drawable", package_name);
            BitmapDrawable pushIcon = (BitmapDrawable) context.getResources().getDrawable(pushIconId);

            int appIconId = res.getIdentifier("app_icon", "drawable", package_name);
            BitmapDrawable appIcon = (BitmapDrawable) context.getResources().getDrawable(appIconId);

            // From M the small icon can be built from a Bitmap, and the accent color is applied.
            // Earlier versions take the raw resource id and no color.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                builder.setSmallIcon(Icon.createWithBitmap(pushIcon.getBitmap()));
                builder.setLargeIcon(appIcon.getBitmap());
                builder.setColor(Color.parseColor(iconcolor));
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




        // At 22:30 HOUR_OF_DAY is 22, which is not above 22, so the notification vibrates. At
        // 23:05 it is 23, and it stays silent.
        final Calendar c = Calendar.getInstance();
        if(c.get(Calendar.HOUR_OF_DAY) < 9 || c.get(Calendar.HOUR_OF_DAY) > 22)
        {}
        else
        {
            // No delay, then one 1000 ms buzz.
            builder.setVibrate(new long[] { 0, 1000});
        }

        // Any notification still showing under this id is removed first, so the new one is posted
        // fresh rather than updated in place.
        m_notificationManager.cancel(IDNumber);

        m_notificationManager.notify(IDNumber, builder.build());


  }
}
