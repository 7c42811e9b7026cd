/*
 * Drives the SDK's runtime-permission flow and its two splash dialogs under Robolectric, with the
 * test playing both the user and the system permission screen. Before each test the static
 * singletons are cleared and a fresh resumed activity gets an initialized SDK. Every listener made
 * by listener(name) appends to one shared buffer, so assertions check both which callbacks ran and
 * their order. answer() sets the grant or denial and the rationale flag, then pauses and resumes
 * the activity. alert() and press() confirm the latest dialog by its title, and settingsOpened()
 * finds the request code of the app-settings screen.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.View;
import android.widget.VideoView;

import com.android.vending.billing.StandInBillingService;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.ui.SplashView;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** requestPermission, EyouPermission.init and its onActivityResult, and the splash. */
@RunWith(RobolectricTestRunner.class)
public class EyouPermissionSplashTest extends EyouTestBase {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Kept so answer() can pause and resume the same activity, and so a test can destroy it before
     * building the next one.
     */
    private ActivityController<Activity> controller;
    /**
     * Shared by every listener; entries read "name ok;" or "name fail;" in call order, and a test
     * empties it with setLength(0) to start a new sequence.
     */
    private final StringBuilder results = new StringBuilder();

    /** Appends the outcomes to results under a name. */
    private OnPermissionListener listener(final String name) {
        // Each call builds a new listener that captures name, so several requests in one test stay
        // distinguishable in results.
        return new OnPermissionListener() {
            @Override
            public void onSuccess() {
                results.append(name).append(" ok;");
            }

            @Override
            public void onFail() {
                results.append(name).append(" fail;");
            }
        };
    }

    /** A new process: no permission helper or splash from an earlier test. */
    private static void newProcess() throws Exception {
        // Sets the static fields to null by reflection, so the next init or show behaves as on a
        // first start while preferences and granted permissions are kept.
        clearStatic(EyouPermission.class, "instance", "mpermission");
        clearStatic(SplashView.class, "instance");
        // The older splash class keeps a singleton of its own, separate from the gp one cleared
        // above.
        clearStatic(com.zalbezo.splash.SplashView.class, "instance");
    }

    @Before
    public void setUp() throws Exception {
        newProcess();
        // Any bind to this action during sdkInitialize is refused, so initialization runs without
        // a billing connection.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(StandInBillingService.BIND_ACTION);
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // Each test starts with the SDK already initialized against this activity;
        // EyouSDK.getInstance() returns it.
        EyouSDK.sdkInitialize(activity);
    }

    /** The system permission screen answered: the activity pauses and resumes. */
    private void answer(boolean grant, boolean askAgain, String... permissions) {
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } else {
            // On denial, askAgain feeds shouldShowRequestPermissionRationale: true stands for
            // "denied once" and false for "denied for good", the two branches the tests check.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
            for (String permission : permissions) {
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgain);
            }
        }
        // The permission answer is observed through the pause and resume, the way returning from
        // the system screen would deliver it; without this no listener fires.
        controller.pause().resume();
        // Runs posted main-thread work so listener calls and follow-up dialogs exist before the
        // assertions.
        ShadowLooper.idleMainLooper();
    }

    /** The request code the app's settings screen was opened with, or -1. */
    private int settingsOpened() {
        ShadowActivity.IntentForResult started;
        // Drains the queue of activities started for a result and skips the others. A later call
        // therefore only sees activities started after this one.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(started.intent.getAction())) {
                return started.requestCode;
            }
        }
        // No settings screen was opened, for example after the directions dialog of a once-denied
        // request.
        return -1;
    }

    private AlertDialog alert(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // title is a string resource name; text() resolves it so the check follows the current
        // locale.
        assertEquals(text(title), shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private void press(AlertDialog dialog) {
        // Confirms through the positive button, then runs the main looper so whatever the click
        // posts has happened.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void requestPermissionGrantedDeniedAndAlwaysDeniedToSettings() throws Exception {
        // Granted beforehand, so the request succeeds at once with no dialog or answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        EyouSDK.getInstance().requestPermission(new String[]{CAMERA}, listener("camera"));
        assertEquals("camera ok;", results.toString());

        // Denied once: the reason is explained.
        EyouSDK.getInstance().requestPermission(new String[]{Manifest.permission.RECORD_AUDIO}, listener("mic"));
        // A denial with rationale true gives "mic fail;" and then the directions dialog, and
        // pressing it opens no settings screen (-1).
        answer(false, true, Manifest.permission.RECORD_AUDIO);
        assertEquals("camera ok;mic fail;", results.toString());
        press(alert("permission_directions"));
        assertEquals(-1, settingsOpened());

        // Denied for good: the settings dialog opens the app's settings; coming back with the
        // permission granted reports to EyouPermission's listener.
        EyouPermission.init(activity, listener("init"), new String[]{STORAGE});
        // init shows the directions dialog before asking, so it must be confirmed before the
        // system answer.
        press(alert("permission_directions"));
        answer(false, false, STORAGE);
        assertEquals("camera ok;mic fail;init fail;", results.toString());
        // Cleared so the next assertions show only what the storage request and the settings
        // return add.
        results.setLength(0);
        EyouSDK.getInstance().requestPermission(new String[]{STORAGE}, listener("storage"));
        answer(false, false, STORAGE);
        assertEquals("storage fail;", results.toString());
        press(alert("permission_title_permission_failed"));
        // A second denial for good brings up the failure dialog, whose button opens app settings
        // with request code 300.
        assertEquals(300, settingsOpened());
        // The default passed to get is true, so this also holds if the flag was never written.
        assertTrue((Boolean) PrefsUtil.get(activity, "PermissionFail", true));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The result code is RESULT_CANCELED, yet the return is taken as a recheck: with storage
        // now granted, the init listener hears "init ok;", not the storage request's listener.
        EyouSDK.getInstance().onActivityResult(300, Activity.RESULT_CANCELED, null);
        assertEquals("storage fail;init ok;", results.toString());
        // The default here is true, so reading false proves a stored false.
        assertFalse((Boolean) PrefsUtil.get(activity, "PermissionFail", true));
    }

    @Test
    public void initAsksOnceAndAGrantedStorageSkipsTheDialogNextTime() throws Exception {
        EyouPermission.init(activity, listener("first"));
        press(alert("permission_directions"));
        // init without a permission list asks for storage; granting both storage permissions gives
        // "first ok;".
        answer(true, false, STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals("first ok;", results.toString());
        // Camera and microphone settings results do not clear the flag; storage does.
        EyouSDK.getInstance().onActivityResult(301, Activity.RESULT_CANCELED, null);
        assertTrue((Boolean) PrefsUtil.get(activity, "PermissionFail", true));
        EyouSDK.getInstance().onActivityResult(300, Activity.RESULT_CANCELED, null);
        assertFalse((Boolean) PrefsUtil.get(activity, "PermissionFail", true));
        // Singletons are cleared but preferences survive, so PermissionFail stays false and
        // storage stays granted.
        newProcess();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        EyouPermission.init(activity, listener("next"));
        // Compared by reference: no new alert was created, so this init skipped the directions
        // dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == before);
        assertTrue(results.toString().endsWith("next ok;"));
    }

    @Test
    public void initAsksAgainWhileTheRequestedPermissionIsNotHeld() throws Exception {
        // The flag is already false, yet CAMERA is not held, so init still shows the directions
        // dialog and asks.
        PrefsUtil.put(activity, "PermissionFail", false);
        EyouPermission.init(activity, listener("camera"), new String[]{CAMERA});
        press(alert("permission_directions"));
        answer(false, true, CAMERA);
        assertEquals("camera fail;", results.toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void splashPlaysTheClipForTheOrientationAndFallsBackToTheLogo() throws Exception {
        // The "land" qualifier makes the splash pick the landscape clip.
        SplashView.show(activity, () -> results.append("splash done;"));
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        VideoView video = (VideoView) splash.findViewById(id("videoview"));
        assertEquals("android.resource://" + activity.getPackageName() + "/" + MResource.getIdByName(activity, "raw", "logo_land"),
                shadowOf(video).getVideoURIString());
        // Showing the splash records isshow as true in preferences.
        assertTrue((Boolean) PrefsUtil.get(activity, "isshow", false));
        // A clip that cannot play shows the logo for a moment, then closes and ends as the clip's end does.
        View logo = splash.findViewById(id("iv_logo"));
        // Playback error reported directly through the view's listener; the player argument is
        // unused here, so null is passed.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertEquals(View.VISIBLE, logo.getVisibility());
        // Advances the main looper's clock by 1200 ms, past the logo's delay, so the dismissal and
        // the callback run.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        assertFalse(splash.isShowing());
        assertEquals("splash done;", results.toString());

        // After the first splash ends, showSplash opens a new dialog instead of reusing the closed
        // one.
        EyouSDK.getInstance().showSplash(activity);
        assertTrue(ShadowDialog.getLatestDialog() != splash && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void oldSplashShowsForTheActivityItIsGivenAndSizesThePreparedClip() throws Exception {
        // The older splash's show(activity, true) overload also opens a showing dialog.
        com.zalbezo.splash.SplashView.show(activity, true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A new activity gets a splash of its own, not the first activity's.
        com.zalbezo.splash.SplashView.show(activity);
        Dialog first = ShadowDialog.getLatestDialog();
        // A second activity; show() must not hand back the dialog tied to the first one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.zalbezo.splash.SplashView.show(activity);
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash != first && splash.isShowing());

        // A 1280x720 clip shown 360 high is 640 wide; no height given keeps its own size.
        VideoView video = (VideoView) splash.findViewById(id("videoview"));
        // onPrepared is fed a player reporting a 1280x720 clip, which the splash keeps for sizing.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 1280;
            }

            @Override
            public int getVideoHeight() {
                return 720;
            }
        });
        // The height 360 scales the width by the clip's ratio: 1280 * 360 / 720 = 640.
        com.zalbezo.splash.SplashView.getInstance(activity).refreshPortraitScreen(360);
        // measure(0, 0) passes UNSPECIFIED specs, so the measured size is exactly what the view
        // asks for.
        video.measure(0, 0);
        assertEquals(640, video.getMeasuredWidth());
        // A height of 0 drops the scaling, so the view falls back to the clip's own 1280x720.
        com.zalbezo.splash.SplashView.getInstance(activity).refreshPortraitScreen(0);
        video.measure(0, 0);
        assertEquals(1280, video.getMeasuredWidth());
        assertEquals(720, video.getMeasuredHeight());
    }

    @Test
    public void splashShownAgainFromANewActivityPlaysThereAndEnds() throws Exception {
        SplashView.show(activity, () -> results.append("first done;"));
        Dialog first = ShadowDialog.getLatestDialog();
        // Ending the first clip closes that splash and runs its callback before the activity goes
        // away.
        shadowOf((VideoView) first.findViewById(id("videoview"))).getOnCompletionListener().onCompletion(null);
        controller.destroy();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // The second show comes from a new activity after the first was destroyed, and must build
        // its own dialog there.
        SplashView.show(next, () -> results.append("next done;"));
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second != first && second.isShowing());
        // Completing the second clip dismisses the second dialog and runs only the second
        // callback, giving the two entries in order.
        shadowOf((VideoView) second.findViewById(id("videoview"))).getOnCompletionListener().onCompletion(null);
        assertFalse(second.isShowing());
        assertEquals("first done;next done;", results.toString());
    }
}
