/*
 * Opens EyouSDK.login's dialog on a fresh activity and checks each of its paths in one run. A tap
 * on login with both fields empty only shows a toast. Forgotten password hides the login dialog
 * behind a help alert whose positive button brings it back. After that, the first back press does
 * nothing and the second opens an exit alert whose positive button closes only that alert. The
 * listener's result stays null throughout.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.zalbezo.gp.utils.ClickGuard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** EyouSDK.login's screen: empty fields, forgotten password, back → exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class EyouLoginScreensTest extends EyouTestBase {
    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A new process: the click guard's last click is not from an earlier test.
        clearStatic(ClickGuard.class, "lastViewClickTime");
        // EyouSDK.getInstance() in the test depends on this initialisation having run first.
        EyouSDK.sdkInitialize(activity);
    }

    /**
     * Clicks the named view, then idles the main looper so toasts and dialog changes posted by the
     * click are done before the assertions.
     */
    private void click(Dialog dialog, String name) {
        dialog.findViewById(id(name)).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void emptyFieldsForgottenPasswordAndBackToExit() throws Exception {
        EyouSDK.getInstance().login(activity, loginListener);
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());

        click(login, "btn_login");
        assertEquals(text("username_pwd_not_null"), ShadowToast.getTextOfLatestToast());
        // The login listener was not called.
        assertNull(result);

        // Forgotten password: the login screen gives way to the help screen, whose back returns to it.
        click(login, "forget_password");
        assertFalse(login.isShowing());
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text("forget_password_message"), shadowOf(help).getMessage().toString());
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(login.isShowing());

        // The first back press after returning is swallowed; the next opens the exit dialog.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Still the help alert: the first press created no new alert.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == help);
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit != help && exit.isShowing());
        ShadowAlertDialog exitShadow = shadowOf(exit);
        assertEquals(text("exit_login_tip"), exitShadow.getTitle().toString());
        assertEquals(text("exit_login_message"), exitShadow.getMessage().toString());
        // "Stay" closes the exit dialog only.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Only the exit alert closed; the login dialog stays and no result was given.
        assertFalse(exit.isShowing());
        assertTrue(login.isShowing());
        assertNull(result);
    }
}
