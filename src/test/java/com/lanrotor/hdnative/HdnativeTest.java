/*
 * Exercises the hdnative bridge under Robolectric, one static call per test against a freshly
 * launched activity, and checks both return values and effects on shadowed Android services. Unity
 * callbacks are seen through the log: UnitySendMessage writes each call under the tag "Unity" as
 * object.method("message"), and unityReceived searches those lines. Packages, permissions and
 * signatures are planted through shadows first, so each assertion reads back state the test itself
 * set up.
 */
package com.lanrotor.hdnative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class HdnativeTest {
    private Context context;
    private Activity activity;

    /**
     * The launch intent resolves the manifest's launcher activity, and setup takes it through
     * create, start and resume as a real launch would, so every test starts from that state.
     */
    @Before
    public void launch() {
        context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activity = Robolectric.buildActivity(hdnative.class, intent).setup().get();
    }

    /**
     * Needs an exact match, quotes included.
     */
    private boolean unityReceived(String call) {
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals(call));
    }

    /**
     * The enabled flag lets isInstallApp tell a disabled package from an enabled one, and the
     * signatures are what GetHashKey hashes; with none passed the array is empty.
     */
    private void install(String name, boolean enabled, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.enabled = enabled;
        info.signatures = signatures;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void launchIntentStartsHdnativeAsCurrentActivity() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(hdnative.class.getName(), launch.getComponent().getClassName());
        // Holds only if creating hdnative leaves it in the static UnityPlayer.currentActivity.
        assertSame(activity, UnityPlayer.currentActivity);
    }

    /**
     * The qualifier sets this test's locale to Korean in Korea, so the country read from it is
     * "KR".
     */
    @Test
    @Config(qualifiers = "ko-rKR")
    public void getCountryGivesTheLocalesCountry() {
        assertEquals("KR", hdnative.GetCountry(activity));
    }

    @Test
    public void getPushTokenIsStable() {
        String token = hdnative.GetPushToken(activity);
        assertFalse(token.isEmpty());
        // A second call must give the same non-empty token, not a fresh one.
        assertEquals(token, hdnative.GetPushToken(activity));
    }

    @Test
    public void isInstallAppNeedsAnInstalledEnabledPackage() {
        install("com.example.on", true);
        install("com.example.off", false);
        // The padded name still counts as installed, so surrounding spaces are ignored; disabled
        // and absent packages both give false.
        assertTrue(hdnative.isInstallApp(activity, " com.example.on "));
        assertFalse(hdnative.isInstallApp(activity, "com.example.off"));
        assertFalse(hdnative.isInstallApp(activity, "com.example.missing"));
    }

    @Test
    public void checkPermissionTellsGrantedFromNot() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(hdnative.CheckPermission(activity, Manifest.permission.CAMERA));
        assertFalse(hdnative.CheckPermission(activity, Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void requestPermissionAsksWithCode10AndReportsGood() {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        hdnative.RequestPermission(activity, new ArrayList<>(Arrays.asList(asked)), "Game", "OnPermission");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(asked, request.requestedPermissions);
        assertEquals(10, request.requestCode);
        // The "Good" callback is already logged before any result arrives, so it reports that the
        // request was made, not the user's answer.
        assertTrue(unityReceived("Game.OnPermission(\"Good\")"));

        // 0 and -1 are Android's granted and denied codes; one log line per permission, whatever
        // its outcome, makes the count 2.
        activity.onRequestPermissionsResult(10, asked, new int[] {0, -1});
        assertEquals(2, ShadowLog.getLogsForTag("HoneydewGames").stream()
                .filter(l -> l.msg.startsWith("onRequestPermissionsResult permission : ")).count());
    }

    @Test
    public void getHashKeyIsBase64Sha1OfTheCertificate() throws Exception {
        byte[] certificate = {1, 2, 3, 4, 5, 6, 7, 8};
        install("com.example.signed", true, new Signature(certificate));
        // SHA-1 of the raw certificate bytes, Base64-encoded and ending in a newline that
        // hdnative's output must match exactly.
        String expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate)) + "\n";
        assertEquals(expected, hdnative.GetHashKey(activity, "com.example.signed"));
        // An unknown package gives an empty string rather than an exception.
        assertEquals("", hdnative.GetHashKey(activity, "com.example.missing"));
    }

    @Test
    public void vibrationFollowsTheModelUntilEnded() {
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        hdnative.StartVibrate(0);
        assertArrayEquals(new long[] {1820, 50, 180, 40}, vibrator.getPattern());
        // A repeat index of 0 makes Android loop the pattern from its start, so vibration
        // continues until endVibrate cancels it.
        assertEquals(0, vibrator.getRepeat());
        assertTrue(vibrator.isVibrating());
        // A second start with another model replaces the pattern rather than failing.
        hdnative.StartVibrate(7);
        assertArrayEquals(new long[] {280, 50, 180, 40}, vibrator.getPattern());
        hdnative.endVibrate();
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void showToastTellsUnityTodayRewardOn() {
        hdnative.ShowToast("hello");
        // ShowToast takes only text, yet it also calls back into Unity on a fixed object and
        // method.
        assertTrue(unityReceived("NativeManager.TodayRewardOn(\"Good\")"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadImageSavesAJpegInTheCacheDir() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        hdnative.UploadImageKakaoLink(activity, png.toByteArray(), "1", "t", "x", "u", "b");
        // hdnative must save the image as test.jpg in the activity's cache directory; decoding it
        // back to 4 pixels wide shows the bytes form a real image.
        byte[] saved = Files.readAllBytes(new File(activity.getCacheDir(), "test.jpg").toPath());
        Bitmap decoded = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        assertEquals(4, decoded.getWidth());
    }
}
