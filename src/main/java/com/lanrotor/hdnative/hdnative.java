/*
 * A Unity activity plus static helpers the game calls: locale country, push token, install and
 * permission checks, signing-key hash, vibration patterns, a callback into Unity, image caching
 * and local notifications. Scheduling and cancelling share one rule. SetNotification registers an
 * AlarmManager broadcast to AlarmBroadcastReceiver with request code equal to the notification id,
 * and records the id in the ALARM_IDS preferences. The cancel methods rebuild a matching
 * PendingIntent for that id, which is what lets AlarmManager find and remove the alarm.
 */
package com.lanrotor.hdnative;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class hdnative extends UnityPlayerActivity {

    static String url="";
    // Preferences file holding the id of each alarm that SetNotification registered.
    static final String ALARM_IDS = "hdnative.alarms";




    /**
     * Returns the country code of the current configuration locale, e.g. "US" for en_US, or an
     * empty string when the locale has no country.
     */
    public static String GetCountry(Context context) {

        Locale locale = context.getResources().getConfiguration().locale;
        String countryCode = locale.getCountry();

        return countryCode;
    }

    /**
     * The token is null until Firebase has registered the device, and an empty string is returned
     * in that case.
     */
    public static String GetPushToken(Context context) {
        if (FirebaseInstanceId.getInstance().getToken() != null) {
            return FirebaseInstanceId.getInstance().getToken();
        } else {
            return "";
        }
    }

    /**
     * The name is trimmed first. An installed but disabled app gives false, as does one that is
     * not installed.
     */
    public static boolean isInstallApp(Context context,String packageStr)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(packageStr.trim(),PackageManager.GET_META_DATA).applicationInfo.enabled;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }


    /**
     * Checks the permission for this process's own pid and uid.
     */
    public static boolean CheckPermission(Context context,String permission)
    {
        int ret = context.checkPermission(permission,android.os.Process.myPid(),android.os.Process.myUid());

        if (ret == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    /**
     * "Good" is sent as soon as the request is issued, before the user answers, so it reports only
     * that the dialog was asked for.
     */
    public static void RequestPermission(Context context, ArrayList<String> list,final String objectName, final String reportFunction)
    {
        String[] array = new String[list.size()];

        for(int i = 0; i < list.size(); i++)
        {
            array[i] = list.get(i);
            Log.d("HoneydewGames","permission : " + array[i]);
        }

        // The request goes through the current Unity activity, not the passed context. Its results
        // arrive in onRequestPermissionsResult below with request code 10.
        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, array, 10);

        Log.d("HoneydewGames","permission Complete");
        if (UnityPlayer.currentActivity != null) {

            UnityPlayer.UnitySendMessage(objectName, reportFunction, "Good");


        }


    }

    /**
     * Only the permission names are logged; the grant results are not examined.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        for(int i = 0; i < permissions.length; i++)
        {

            Log.d("HoneydewGames","onRequestPermissionsResult permission : " + permissions[i]);

        }
    }


    /**
     * Returns the Base64 of the SHA-1 digest of the package's signing certificate. Base64.DEFAULT
     * ends the text with a newline. An unknown package gives "".
     */
    public static String GetHashKey(Context context,String packagename) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }

        // The loop returns during its first pass, so only the first signature counts, and an empty
        // signature array falls through to "".
        for (Signature signature : packageInfo.signatures) {
            try {
                MessageDigest md;

                    md = MessageDigest.getInstance("SHA");

                    md.update(signature.toByteArray());

                    String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);

                    Log.e("MY KEY HASH:", keyHash);

                    return keyHash;

            } catch (NoSuchAlgorithmException e) {
                return "";
            }
        }


        return "";
    }

    


    /**
     * Patterns alternate off and on, starting with a pause. Model 0 waits 1820 ms, buzzes 50 ms,
     * pauses 180 ms and buzzes 40 ms, a 2090 ms cycle. Any model outside 0 to 3 uses a 280 ms
     * pause, a 550 ms cycle. The pattern repeats until endVibrate.
     */
    public static void StartVibrate(int model) {

            Vibrator v = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);

                // 진동이 1.82초 이상 해야 하는 경우 Pattern을 직접 만들어서 진동을 줌.
                // off, on, off, on 시간으로 진동
                long[] pattern;

                switch (model) {
                    case 0:
                        pattern = new long[]{1820, 50, 180, 40};
                        break;
                    case 1:
                        pattern = new long[]{1270, 50, 180, 40};
                        break;
                    case 2:
                        pattern = new long[]{870, 50, 180, 40};
                        break;
                    case 3:
                        pattern = new long[]{670, 50, 180, 40};
                        break;
                    default:
                        pattern = new long[]{280, 50, 180, 40};
                        break;
                }
                // 무한 반복이면 0, 한번만 반복이면 -1
                v.vibrate(pattern, 0);

    }

    /**
     * Stops any vibration this app started, including the endless pattern from StartVibrate.
     */
    public static void endVibrate() {
        Vibrator v = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
        v.cancel();
    }


    /**
     * The message is only logged. What reaches the game is the fixed "TodayRewardOn" message to
     * the "NativeManager" object, sent on the UI thread.
     */
    public static void ShowToast(String message) {
        Log.d("HoneydewGames","CallActivity ViewStart1");

        Log.d("HoneydewGames","CallActivity ShowToast : " + message);

        Log.d("HoneydewGames","CallActivity ViewStart2");



        Log.d("HoneydewGames","CallActivity ViewStart3");

        if (UnityPlayer.currentActivity != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {

                    Log.d("HoneydewGames", "Callback Check1");
                    UnityPlayer.UnitySendMessage("NativeManager","TodayRewardOn", "Good");
                    Log.d("HoneydewGames", "Callback Check2");

                }
            });
        }
    }



    static void BoastKakaoLinkCallInClass(final Context context, String linkId,String Address,String Title,String Text,String URi,String ButtonName,String QuestinID) {
        Map<String, String> testMap = new HashMap<String, String>();
        testMap.put("image", Address);
        testMap.put("title", Title);
        testMap.put("comment", Text);

    }

    /**
     * Decodes the image bytes and writes them through saveBitmap to test.jpg in the cache
     * directory, replacing the file from any earlier call.
     */
    public static void UploadImageKakaoLink(final Context context, byte[] bitarray,String linkId,String Title,String Text,String URi,String ButtonName) {



        final Bitmap bm = BitmapFactory.decodeByteArray(bitarray, 0, bitarray.length);

        saveBitmap(context, bm, "test");

    }


    public static void BoastKakaoLink(final Context context, String linkId,String Address,String Title,String Text) {
        Map<String, String> testMap = new HashMap<String, String>();
        testMap.put("image", Address);
        testMap.put("title", Title);
        testMap.put("comment", Text);


        }


    /**
     * Removes both the notification on screen and the pending alarm for one id.
     */
    public static void CancelNotification(Context context, int id) {
        CancelDisplayedNotification(context, id);
        CancelScheduledNotification(context, id);
    }

    /**
     * Clears every shown notification, then every alarm recorded in ALARM_IDS.
     */
    public static void CancelAllNofitication(Context context) {
        NotificationManager m_notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        m_notificationManager.cancelAll();

        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent mAlarmIntent = new Intent(context, AlarmBroadcastReceiver.class);
        // This matches the alarm of id 0; the other ids that SetNotification recorded are
        // cancelled below.
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, 0, mAlarmIntent, 0);


        try {
            // Any failure from this cancel is ignored, so the recorded ids below are still
            // cancelled.
            mAlarmManager.cancel(mAlarmSender);
        } catch (Exception e) {

        }
        SharedPreferences alarmIds = context.getSharedPreferences(ALARM_IDS, Context.MODE_PRIVATE);
        // Keys are the ids stored as strings and parsed back, e.g. "42" cancels the alarm with
        // request code 42.
        for (String scheduled : alarmIds.getAll().keySet())
            CancelScheduledNotification(context, Integer.parseInt(scheduled));
        // The record is cleared only after every listed alarm has been cancelled.
        alarmIds.edit().clear().apply();
    }

    static void CancelDisplayedNotification(Context context, int id) {
        NotificationManager m_notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        m_notificationManager.cancel(id);
    }

    /**
     * PendingIntent matching ignores extras, so this bare intent matches the alarm scheduled with
     * the same component and request code.
     */
    static void CancelScheduledNotification(Context context, int id) {
        Intent mAlarmIntent = new Intent(context, AlarmBroadcastReceiver.class);
        // Request code id matches the alarm that SetNotification registered for this id.
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, id, mAlarmIntent, 0);
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.cancel(mAlarmSender);
    }

    /**
     * delay is in milliseconds from now, e.g. 60000 fires the alarm about one minute later.
     */
    public static void SetNotification(Context context, int id, String title, String message, int delay, String iconcolor) {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { // Check Android OS Version
            return;
        }

            AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);



            String package_name = context.getPackageName();

            Intent mAlarmIntent = new Intent(context, AlarmBroadcastReceiver.class);

            mAlarmIntent.putExtra("ID", id);
            mAlarmIntent.putExtra("TITLE", title);
            mAlarmIntent.putExtra("COMMENT", message);
            mAlarmIntent.putExtra("PACKAGE_NAME", package_name);
        mAlarmIntent.putExtra("COLOR", iconcolor);

        // Request code id: each id keeps its own alarm; scheduling an id again carries its new
        // title and message.
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, id, mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Recorded so that CancelAllNofitication can reach this id's alarm.
        context.getSharedPreferences(ALARM_IDS, Context.MODE_PRIVATE).edit().putBoolean(String.valueOf(id), true).apply();
        // From M, setExactAndAllowWhileIdle still fires during Doze. From KitKat, setExact keeps
        // the time exact. Before KitKat, plain set is already exact.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, mAlarmSender);
        else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, mAlarmSender);
        else
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, mAlarmSender);


    }

    /**
     * Writes the bitmap as JPEG at quality 90 to "<name>.jpg" in the app cache directory. The File
     * is returned even when writing failed.
     */
    public static File saveBitmap(Context context, Bitmap bitmap, String name) {

        File tempFile = new File(context.getCacheDir(), name + ".jpg");

        try {
            // An existing file is kept here, but opening the stream truncates it, so the new image
            // overwrites the old one.
            tempFile.createNewFile();
            FileOutputStream out = new FileOutputStream(tempFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        Log.d("HoneydewGames",tempFile.getAbsolutePath());

        return tempFile;
    }

}
