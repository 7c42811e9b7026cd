/*
 * Checks Facebook and Google sign-in from the login dialog. A test taps the provider's icon, then
 * hands the sign-in answer to EyouSDK.onActivityResult as the host activity would. It then checks
 * the listener's result, the profile the server recorded and whether the dialog is still showing.
 * Each provider is first tried with no account set, then with one.
 */
package com.zalbezo.gp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.facebook.AccessToken;
import com.facebook.StandInFacebook;
import com.google.android.gms.StandInGoogle;
import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.EyouTestBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** EyouSDK.login → LoginDialog: Facebook and Google sign-in through FacebookHelper/GoogleManager and EyouSDK.onActivityResult. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogSocialTest extends EyouTestBase {
    @Before
    public void setUp() throws Exception {
        // Both sign-in helpers are reset first so that an account set by one test does not carry
        // into the next.
        StandInFacebook.reset();
        StandInGoogle.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EyouSDK.sdkInitialize(activity);
    }

    /** Opens the login screen, waits out ClickGuard's window and taps a button. */
    private Dialog openLoginAndTap(String name) throws InterruptedException {
        EyouSDK.getInstance().login(activity, loginListener);
        Thread.sleep(600);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the dialog so a test can later check whether a sign-in closed it.
        dialog.findViewById(id(name)).performClick();
        return dialog;
    }

    @Test
    public void facebookLoginSignsInUploadsProfileOrIsCancelled() throws Exception {
        openLoginAndTap("img_facebook");
        EyouSDK.getInstance().onActivityResult(StandInFacebook.LOGIN_REQUEST_CODE, Activity.RESULT_OK, null);
        // With no Facebook account nothing sets result, so the test waits for pending work to
        // finish rather than awaiting a result that never comes.
        settle();
        assertNull(result); // no Facebook account: cancelled, no sign-in

        StandInFacebook.setAccount("fb-77", new JSONObject().put("first_name", "Ann").put("email", "ann@example.com"));
        Dialog dialog = openLoginAndTap("img_facebook");
        EyouSDK.getInstance().onActivityResult(StandInFacebook.LOGIN_REQUEST_CODE, Activity.RESULT_OK, null);
        // Waits for both the sign-in answer and the profile upload, since either may reach the
        // server first.
        await(() -> result != null && server.eyou.lastFacebookUser != null);
        assertTrue(result, result.startsWith("ok:"));
        assertEquals("fb-77", AccessToken.getCurrentAccessToken().getUserId());
        assertEquals("fb-77", server.eyou.lastFacebookUser.get("id"));
        // The uploaded profile carries no uid field, only the Facebook id.
        assertNull(server.eyou.lastFacebookUser.get("uid")); // filed by its Facebook id, under no other account
        assertEquals("Ann", server.eyou.lastFacebookUser.get("first_name"));
        assertEquals("ann@example.com", server.eyou.lastFacebookUser.get("email"));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void googleLoginSignsInByEmailOrShowsLinkError() throws Exception {
        Dialog dialog = openLoginAndTap("img_google");
        // The Google tap must start an activity with request code 9001, the code then passed to
        // onActivityResult.
        assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        EyouSDK.getInstance().onActivityResult(9001, StandInGoogle.signInResultCode(), StandInGoogle.signInResult());
        assertEquals(text("link_error"),
                ShadowToast.getTextOfLatestToast());
        // A failed Google sign-in leaves the dialog open and produces no result.
        assertTrue(dialog.isShowing());
        assertNull(result);

        StandInGoogle.setAccount("g-1", "ann@example.com", "Ann");
        openLoginAndTap("img_google");
        EyouSDK.getInstance().onActivityResult(9001, StandInGoogle.signInResultCode(), StandInGoogle.signInResult());
        await(() -> result != null);
        String first = result;
        assertTrue(first, first.startsWith("ok:"));

        // the server account is the e-mail's: another Google id with that e-mail gets the same account
        result = null;
        StandInGoogle.setAccount("g-2", "ann@example.com", "Ann");
        openLoginAndTap("img_google");
        EyouSDK.getInstance().onActivityResult(9001, StandInGoogle.signInResultCode(), StandInGoogle.signInResult());
        await(() -> result != null);
        // The second Google id shares the first one's e-mail and is expected to sign into the same
        // account.
        assertEquals(first, result);
    }
}
