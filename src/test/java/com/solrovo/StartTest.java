/*
 * Starts the app through its launcher intent and checks which screen the splash opens: the guide
 * on the first launch, login on the next, and home once HAS_LOGGED is set. Preferences written in
 * one launch are seen by the next within a test, so the order of the calls matters. A second test
 * checks that the guide button chooses the same way, and a third calls the handler App installs to
 * check the crash report and the end of the process.
 */
package com.solrovo;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.solrovo.activity.GuideActivity;
import com.solrovo.activity.HomeActivity;
import com.solrovo.activity.LoginActivity;
import com.solrovo.contants.SPConstants;
import com.solrovo.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;

import static com.solrovo.TestSupport.app;
import static com.solrovo.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the app from its launcher and returns the screen that the splash opens when its 3 s are over. */
    @SuppressWarnings("unchecked")
    private String launch() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The class comes from the launcher intent, so the test starts whatever screen the
        // manifest marks as launcher.
        Class<? extends Activity> splash = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // Robolectric runs the splash animation to its end at once.
        Activity activity = Robolectric.buildActivity(splash, launcher).setup().get();
        // The first animation on the splash image lasts 3000 ms.
        assertEquals(3000, shadowOf((android.view.View) activity.findViewById(R.id.img_splash)).getAnimations().get(0).getDuration());
        // By now the splash has finished and started its next screen.
        assertTrue(activity.isFinishing());
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void firstLaunchOpensTheGuideOnceThenLoginOrHome() throws Exception {
        assertEquals(GuideActivity.class.getName(), launch());
        // The guide shows only once, so a second launch goes to login.
        assertEquals(LoginActivity.class.getName(), launch());
        // Sets the flag the app reads as logged in.
        PreferenceHelper.write(app(), SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, true);
        assertEquals(HomeActivity.class.getName(), launch());
    }

    @Test
    public void guideButtonOpensLoginOrHome() {
        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        guide.findViewById(R.id.btn_enter).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        PreferenceHelper.write(app(), SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, true);
        // A fresh guide, started after the flag is set, opens home.
        Robolectric.setupActivity(GuideActivity.class).findViewById(R.id.btn_enter).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void uncaughtExceptionWritesCrashReportAndEndsProcess() throws Exception {
        // The report is written to external storage, which has to be mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // Calls the default handler that App installed, directly on the test thread, with a
        // made-up exception.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // Exactly one log file is expected in the youmiCrashLog folder under the app's external
        // files.
        File[] logs = app().getExternalFilesDir("youmiCrashLog").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().matches("crash-.*\\.log"));
        String report = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(report.startsWith("petName="));
        assertTrue(report.contains("crashTime=") && report.contains("IllegalStateException: boom"));
        // ShadowProcess records killProcess instead of ending the test run.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
