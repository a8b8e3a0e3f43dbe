/*
 * Checks that the manifest's launch intent resolves to MainActivity, and that launching sets both
 * MainActivity.CurrentActivity and UnityPlayer.currentActivity to the new instance. It also checks
 * that the target SDK is 30 and that pressing back leaves the activity running.
 */
package com.dralavan.games.CatNipNap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchesFromTheManifestAndStaysOnBack() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertSame(activity, MainActivity.CurrentActivity);
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals(30, activity.getApplicationInfo().targetSdkVersion);

        activity.onBackPressed();
        // Android's default back handling finishes an activity, so this passes only while
        // MainActivity overrides onBackPressed.
        assertFalse(activity.isFinishing());
    }
}
