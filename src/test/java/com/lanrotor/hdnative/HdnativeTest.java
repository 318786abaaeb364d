package com.lanrotor.hdnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HdnativeTest {
    @Test
    public void launchIntentStartsHdnativeAsCurrentActivity() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(hdnative.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(hdnative.class, launch).setup().get();
        assertSame(activity, UnityPlayer.currentActivity);
    }
}
