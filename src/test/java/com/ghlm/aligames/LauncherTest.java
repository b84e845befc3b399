/*
 * Checks under Robolectric that the app's launcher entry resolves to the splash activity. It also
 * checks that the splash starts nothing at first and, after its delay, starts the game activity
 * and finishes itself.
 */
package com.ghlm.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dorrolin.fantasy.quickghxd.MyGame;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import sdkplugin.framework.protocol.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void launcherSplashHandsOverToTheGame() {
        Application app = RuntimeEnvironment.getApplication();
        // The query is limited to this package, so only this app's MAIN/LAUNCHER activities are
        // listed; the list of their names is the failure message.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> launchers = new ArrayList<String>();
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launch, 0)) launchers.add(info.activityInfo.name);
        assertTrue(launchers.toString(), launchers.contains(SplashActivity.class.getName()));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Nothing is started right after setup, so the hand-over must be deferred rather than done
        // during creation.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Runs main-looper tasks due within five seconds. A longer splash delay would leave no
        // started activity, and the next line would then fail with a NullPointerException.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(MyGame.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
