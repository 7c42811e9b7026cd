package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.android.vending.billing.StandInBillingService;
import com.facebook.StandInFacebook;
import com.facebook.share.model.ShareLinkContent;
import com.zalbezo.gp.config.LoginService;
import com.zalbezo.gp.config.SdkConfig;
import com.zalbezo.gp.floats.FloatLayout;
import com.zalbezo.gp.floats.PositionStore;
import com.zalbezo.gp.listener.LoginCallback;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The float window: shown, dragged and docked, and each entry of its menu. */
@RunWith(RobolectricTestRunner.class)
public class EyouFloatTest extends EyouTestBase {
    private final String[] uid = new String[1];

    @Before
    public void setUp() throws Exception {
        // These server settings turn on the float and contact mode; the first start stores
        // isShowFloat, awaited below.
        server.eyou.settings.put("isShowFloat", "1");
        server.eyou.settings.put("isShowContact", "1");
        StandInFacebook.reset();
        // No store app here: binding the billing service fails, as on a device without one.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(StandInBillingService.BIND_ACTION);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A new process: the click guard's last click is not from an earlier test's clock.
        clearStatic(ClickGuard.class, "lastClickTime", "lastViewClickTime");
    }

    @Override
    @After
    public void stopSdkAndServer() throws Exception {
        super.stopSdkAndServer();
        // onDestroy after "hide" leaves a float made for this activity; the next test's is its own.
        clearStatic(FloatLayout.class, "instance");
    }

    /** Runs the main looper until the condition holds (HTTP replies, timers), its clock 50 ms on per step. */
    private void awaitTimers(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // At most 100 steps of 50 ms, about 5 s, before the final assert fails.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            // The real sleep gives worker threads time to reply; the looper idle then runs what
            // they posted and any timers now due.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.call());
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private View openMenu(FloatLayout floatView) throws Exception {
        Thread.sleep(1100); // the button takes one tap a second
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a snap slide ends one tick after its last frame
        touch(floatView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(floatView, MotionEvent.ACTION_UP, 10, 10);
        // The menu is a PopupWindow, and the shadow application tracks the latest one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private void tap(View menu, String entry) {
        // Moves the looper clock a second on before each entry click, so consecutive entry taps
        // are a second apart.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        menu.findViewById(id(entry)).performClick();
    }

    private AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void floatShownDraggedDockedAndEveryEntryWorks() throws Exception {
        EyouSDK.sdkInitialize(activity);
        awaitTimers(() -> "1".equals(PrefsUtil.get(activity, "isShowFloat", "0")));
        // The next start shows the float, as the server enabled it (contact mode before a role is known).
        EyouSDK.getInstance().onDestroy();
        EyouSDK.sdkInitialize(activity);
        // Runs the posted work that attaches the float window.
        ShadowLooper.idleMainLooper();
        FloatLayout floatView = FloatLayout.getInstance(activity);
        assertTrue(floatView.isAttachedToWindow());

        // Dragged to the right half and let go: it docks on the right and the place is kept.
        touch(floatView, MotionEvent.ACTION_DOWN, 10, 10);
        // The finger moves 240 px right and 200 px down from the down point; the stored y checked
        // below is 200.
        touch(floatView, MotionEvent.ACTION_MOVE, 250, 210);
        touch(floatView, MotionEvent.ACTION_UP, 250, 210);
        PositionStore store = new PositionStore(activity);
        assertTrue(store.isRightSide());
        assertEquals(200f, store.getY(), 0);
        // Docking moves the window to the saved x over several frames, so the test waits for the
        // layout x instead of checking it at once.
        awaitTimers(() -> ((WindowManager.LayoutParams) floatView.getLayoutParams()).x == (int) store.getX());

        View menu = openMenu(floatView);
        ViewGroup row = (ViewGroup) menu;
        // Docked on the right, the main button is the last child of the menu row.
        assertEquals(id("ll_float_main_btn"), row.getChildAt(row.getChildCount() - 1).getId());
        // Before sign-in and a role: no account entry, contact shown, and no bind entry while the
        // player is not a guest.
        assertEquals(View.GONE, menu.findViewById(id("ll_float_account")).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(id("ll_float_contect")).getVisibility());
        assertEquals(View.GONE, menu.findViewById(id("ll_float_bind")).getVisibility());

        // Signed in, Contact registers a customer-service account once beside the player's, then opens IM
        // with it; the account entry below still shows the player.
        String player = server.eyou.addAccount("player1", "secret1");
        LoginService.getInstance().login(activity, SdkConfig.getInstance(activity).gameId, SdkConfig.getInstance(activity).clientSecret,
                "player1", "secret1", new LoginCallback() {
                    @Override
                    public void onSuccess(String id) {
                        // A one-element array, so the anonymous callback can set it and the lambda
                        // below can read it.
                        uid[0] = id;
                    }

                    @Override
                    public void onError(String errorCode) {
                    }
                });
        awaitTimers(() -> player.equals(uid[0]));
        tap(menu, "ll_float_contect");
        awaitTimers(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id("web_molpay")) != null);
        // isContest is now false: the customer-service account was registered, so a later Contact
        // does not register it again.
        assertFalse((Boolean) PrefsUtil.get(activity, "isContest", true));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // A guest sees the bind entry, which explains how to keep the account.
        PrefsUtil.put(activity, "istour", "1");
        // The menu is opened again after the guest flag changes.
        menu = openMenu(floatView);
        tap(menu, "ll_float_bind");
        assertEquals(text("notice_bind_message"), shadowOf(latestAlert()).getMessage().toString());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // With a role the float shows the account entry.
        EyouSDK.getInstance().initEyouServiceInfo(activity, "s1", player, "r1", new OnActiveListener() {
            @Override
            public void onSuccess(boolean isShowFb, boolean isMorePay, boolean isFacebookEffect, boolean hasLineFive) {
            }
        });
        ShadowLooper.idleMainLooper();
        // Fetched again after the role is set; the rest of the test uses this instance.
        FloatLayout roleFloat = FloatLayout.getInstance(activity);
        assertTrue(roleFloat.isAttachedToWindow());
        menu = openMenu(roleFloat);
        assertEquals(View.VISIBLE, menu.findViewById(id("ll_float_account")).getVisibility());
        // Holds the alert shown before each tap, so a new alert is detected by identity.
        final AlertDialog[] before = {latestAlert()};
        tap(menu, "ll_float_account");
        awaitTimers(() -> latestAlert() != before[0]);
        // service_user is a format string that takes the user name, here "player1".
        assertEquals(activity.getString(MResource.getIdByName(activity, "string", "service_user"), "player1"),
                shadowOf(latestAlert()).getMessage().toString());
        latestAlert().dismiss();

        before[0] = latestAlert();
        tap(menu, "ll_float_share");
        awaitTimers(() -> latestAlert() != before[0]);
        // Confirming the share alert hands a ShareLinkContent to StandInFacebook, which is read
        // below.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                ((ShareLinkContent) StandInFacebook.getLastShared()).getContentUrl().toString());

        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebookApp);
        tap(menu, "ll_float_facebook");
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        awaitTimers(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().startsWith("fb://"));

        tap(menu, "ll_float_app");
        // The Facebook intent was already taken off the queue above, so this one is the app
        // entry's.
        assertEquals("market://details?id=com.zalbezo.app", shadowOf(activity).getNextStartedActivity().getDataString());

        // Setting: confirmed, the float goes away.
        tap(menu, "ll_float_setting");
        Dialog hide = ShadowDialog.getLatestDialog();
        assertNotNull(hide.findViewById(id("im_hide_ok")));
        hide.findViewById(id("im_hide_ok")).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(roleFloat.isAttachedToWindow());
    }
}
