/*
 * Drives the login dialog under Robolectric through account sign-in, refused sign-in, remembered
 * and auto login, tourist sign-in and registration, and checks each outcome two ways: the
 * listener's result string and the values PrefsUtil holds afterwards. Each test builds a fresh
 * activity and initializes the SDK, then opens the dialog with openLogin. It fills fields and taps
 * buttons through view() on the latest dialog, and reads one answer at a time with loginResult.
 */
package com.zalbezo.gp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.EyouTestBase;
import com.zalbezo.gp.utils.AesCipher;
import com.zalbezo.gp.utils.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** EyouSDK.login → LoginDialog: account, remember/auto-login, tourist and register paths, against the stand-in Eyou server. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogAccountTest extends EyouTestBase {
    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EyouSDK.sdkInitialize(activity);
    }

    private String loginResult() throws InterruptedException {
        // Blocks until the listener has produced an answer; clearing it after reading makes the
        // next call wait for a new one instead of returning this one again.
        await(() -> result != null);
        String r = result;
        result = null;
        return r;
    }

    private View view(String name) {
        // Always looks in the most recently shown dialog, so after each openLogin the lookups hit
        // the new dialog rather than a dismissed one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(id(name));
    }

    /** Opens the login screen and waits out ClickGuard's double-click window. */
    private void openLogin() throws InterruptedException {
        EyouSDK.getInstance().login(activity, loginListener);
        Thread.sleep(600);
    }

    private void loginAs(String name, String password) {
        ((EditText) view("edt_username")).setText(name);
        ((EditText) view("edt_psw")).setText(password);
        view("btn_login").performClick();
    }

    @Test
    public void accountLoginSucceedsKeepsAccountEncryptedAndStoresPaymentLock() throws Exception {
        String uid = server.eyou.addAccount("player1", "secret12");
        server.eyou.locks.put(uid, "2030-01-01 10:00");
        openLogin();
        loginAs("player1", "secret12");
        // A successful sign-in is reported as "ok:" followed by the uid the server gave the
        // account.
        assertEquals("ok:" + uid, loginResult());
        assertEquals("player1", PrefsUtil.get(activity, "username", ""));
        // The password is kept only in encrypted form; decrypting it with a new AesCipher must
        // give back the typed text.
        assertEquals("secret12", new AesCipher().decrypt((String) PrefsUtil.get(activity, "password", "")));
        assertEquals("0", PrefsUtil.get(activity, "istour", ""));
        // The uid itself is used as a preference key, and after this sign-in it holds "1" rather
        // than the default "0".
        assertEquals("1", PrefsUtil.get(activity, uid, "0"));
        // The lock time the server holds for this uid ends up in the "locktime" preference
        // unchanged.
        assertEquals("2030-01-01 10:00", PrefsUtil.get(activity, "locktime", ""));
    }

    @Test
    public void refusedLoginShowsServerReasonAndFails() throws Exception {
        server.eyou.addAccount("player1", "secret12");
        openLogin();
        loginAs("player1", "wrong-pw");
        // The test expects a wrong password to give code 202 with the password_is_error toast, and
        // an unknown name to give 201 with the not-registered toast.
        assertEquals("failed:202", loginResult());
        assertEquals(text("password_is_error"), ShadowToast.getTextOfLatestToast());

        // The same dialog stays open after a refusal, so this second tap on btn_login waits out
        // the click guard first.
        Thread.sleep(600);
        loginAs("nobody", "secret12");
        assertEquals("failed:201", loginResult());
        assertEquals(text("the_user_name_is_not_registered"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rememberedAccountIsRestoredAndAutoLoginSignsInWithoutInput() throws Exception {
        String uid = server.eyou.addAccount("player1", "secret12");
        openLogin();
        loginAs("player1", "secret12");
        assertEquals("ok:" + uid, loginResult());

        openLogin(); // remembered: fields filled, no sign-in
        assertEquals("player1", ((EditText) view("edt_username")).getText().toString());
        assertEquals("secret12", ((EditText) view("edt_psw")).getText().toString());
        view("btn_select2").performClick(); // auto-login on
        view("btn_login").performClick();
        assertEquals("ok:" + uid, loginResult());

        openLogin(); // auto-login
        assertEquals("ok:" + uid, loginResult());
    }

    @Test
    public void touristLoginRegistersDeviceAccountAndSignsInAgainAfterReinstall() throws Exception {
        // A known ANDROID_ID is set so the test can check that the tourist account is stored under
        // that exact value as "tourname".
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5");
        openLogin();
        view("btn_touristlogin").performClick();
        String first = loginResult();
        assertTrue(first.startsWith("ok:"));
        assertEquals("1", PrefsUtil.get(activity, "istour", ""));
        assertEquals("a1b2c3d4e5", PrefsUtil.get(activity, "tourname", ""));

        // a fresh install: the server answers 401 (account exists) and the device account signs in
        activity.getSharedPreferences("eyou_sdk", 0).edit().clear().commit();
        openLogin();
        view("btn_touristlogin").performClick();
        // Even with the preferences wiped, the result is identical to the first one, so the device
        // is signed back into the same server account.
        assertEquals(first, loginResult());
        assertEquals("1", PrefsUtil.get(activity, "istour", ""));
    }

    @Test
    public void touristWithoutAndroidIdSignsInAgainAsStoredAndAFailedRegisterIsReported() throws Exception {
        // With an empty ANDROID_ID the first tourist sign-in still succeeds, and a second one on
        // the kept preferences returns the same account.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        openLogin();
        view("btn_touristlogin").performClick();
        String first = loginResult();
        assertTrue(first.startsWith("ok:"));
        openLogin();
        view("btn_touristlogin").performClick();
        assertEquals(first, loginResult());

        // a fresh install while the server cannot be reached
        activity.getSharedPreferences("eyou_sdk", 0).edit().clear().commit();
        server.stop();
        openLogin();
        view("btn_touristlogin").performClick();
        // With the preferences cleared and the server stopped, the tourist register is expected to
        // fail with code 203 and the network_error toast.
        assertEquals("failed:203", loginResult());
        assertEquals(text("network_error"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerCreatesAccountAndSignsIn() throws Exception {
        openLogin();
        // Switches the open dialog to its registration form; view() then finds the registration
        // fields in that same dialog.
        view("btn_toregist").performClick();
        ((EditText) view("edt_reg_username")).setText("newplayer");
        ((EditText) view("edt_reg_psw")).setText("pass1234");
        view("btn_register").performClick();
        String r = loginResult();
        assertTrue(r.startsWith("ok:"));
        assertEquals("newplayer", PrefsUtil.get(activity, "username", ""));
        assertEquals("pass1234", new AesCipher().decrypt((String) PrefsUtil.get(activity, "password", "")));

        Thread.sleep(600);
        openLogin();
        loginAs("newplayer", "pass1234");
        // Signing in by name and password with the new credentials gives the same result string as
        // the registration did, so both map to one account.
        assertEquals(r, loginResult());
    }
}
