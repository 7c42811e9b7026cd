/*
 * Runs the launcher activity under Robolectric from start to hand-over. The game's activity is
 * named in the launcher's meta-data, and once built the launcher must show a splash dialog with no
 * alert yet. The clip's end brings the permission explanation; after storage permission is denied,
 * a pause and resume makes the launcher start the game's activity and finish. Before each test the
 * static instance fields of EyouPermission and SplashView are cleared, so each test starts as a
 * fresh process would.
 */
package com.valrovan.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.VideoView;

import com.zalbezo.gp.EyouPermission;
import com.zalbezo.gp.EyouTestBase;
import com.zalbezo.gp.ui.SplashView;
import com.zalbezo.gp.utils.MResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The launcher activity: splash, then the permission request, then the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class EyouPermissionActivityTest {

    /** The game's activity the launcher hands over to. */
    public static class GameActivity extends Activity {
    }

    @Before
    public void newProcess() throws Exception {
        // Both singletons outlive a test in one JVM; a leftover instance would carry an earlier
        // test's state into this one.
        EyouTestBase.clearStatic(EyouPermission.class, "instance");
        EyouTestBase.clearStatic(SplashView.class, "instance");
    }

    @Test
    public void splashThenPermissionsThenTheMainActivity() throws Exception {
        // The game names its activity in the launcher's "mainActivity" meta-data.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName launcher = new ComponentName(RuntimeEnvironment.getApplication(), EyouPermissionActivity.class);
        ActivityInfo info = pm.getActivityInfo(launcher, PackageManager.GET_META_DATA);
        info.metaData = new Bundle();
        info.metaData.putString("mainActivity", GameActivity.class.getName());
        // Writing the info back with addOrUpdateActivity is what lets later GET_META_DATA lookups
        // of the launcher see the mainActivity entry.
        shadowOf(pm).addOrUpdateActivity(info);

        // setup() runs create, start, resume and visible, so the splash is already up when the
        // test looks.
        ActivityController<EyouPermissionActivity> controller = Robolectric.buildActivity(EyouPermissionActivity.class).setup();
        EyouPermissionActivity activity = controller.get();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // No alert yet: the permission explanation waits for the clip.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);

        // The clip ends: the permission explanation comes, then the system's request.
        VideoView video = (VideoView) splash.findViewById(MResource.getIdByName(activity, "id", "videoview"));
        // Robolectric plays no video, so the listener the splash registered on its VideoView is
        // called directly to end the clip.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertFalse(splash.isShowing());
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted to the main looper before the launcher's state is
        // checked.
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        // Refused or not, the game starts and the launcher closes.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.pause().resume();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Started intents with no component come before the game's in the queue; they are skipped
        // until an explicit one appears.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
