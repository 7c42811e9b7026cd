/*
 * Checks the SDK's web pay dialogs and its share-for-gift dialog under Robolectric. morePay and
 * openGoogleWebPay load the pay page in the web_molpay WebView with a Base64 value after
 * "?secret=", and payInfo decodes it to compare the ids. The page's "android" JavaScript bridge
 * reports a Google payment from a page on the pay host and not from another host. startForGift
 * reads the share event from the base class's server, and a completed Facebook share, confirmed
 * through onActivityResult, reports the gift back to that server.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.StandInFacebook;
import com.facebook.share.Sharer;
import com.sun.net.httpserver.HttpServer;
import com.zalbezo.gp.listener.OnCallBackListener;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.FacebookShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** morePay and openGoogleWebPay (the web pay page), startForGift (gift for a Facebook share). */
@RunWith(RobolectricTestRunner.class)
public class EyouWebPayGiftTest extends EyouTestBase {
    private static final String PAY_PAGE = "https://sdk-web.zalbezo.com/pay/indonesia";
    /**
     * Counts onSuccess calls from openGoogleWebPay's listener.
     */
    private int paid;

    @Before
    public void setUp() throws Exception {
        // Clears the Facebook share state left by earlier tests: the last shared content and
        // whether shares complete.
        StandInFacebook.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A new process: the click guard's last click is not from an earlier test's clock.
        clearStatic(ClickGuard.class, "lastClickTime", "lastViewClickTime");
        EyouSDK.sdkInitialize(activity);
    }

    /** The ids the pay page's URL carries, decoded. */
    private String payInfo(Dialog dialog) {
        // The dialog must have loaded the pay page with a secret query; the assertion message
        // shows the URL when it has not.
        String url = shadowOf((WebView) dialog.findViewById(id("web_molpay"))).getLastLoadedUrl();
        assertTrue(url, url.startsWith(PAY_PAGE + "?secret="));
        // Decodes everything after the first '=', which is the one after "secret" since the page
        // address has none. The MIME decoder skips line breaks inside the Base64 text.
        return new String(Base64.getMimeDecoder().decode(url.substring(url.indexOf('=') + 1)), StandardCharsets.UTF_8);
    }

    private static void later() {
        // Advances the main looper's clock by one second and runs what falls due, such as work
        // posted with a delay after a dismissal.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void webPayPagesCarryTheIdsAndOnlyThePayPageReportsGooglePay() throws Exception {
        // An empty uid gives this toast and no dialog.
        EyouSDK.getInstance().morePay(activity, "s1", "", "r1", "ct");
        assertEquals("please chec serverid or roleid or sdkuid", ShadowToast.getTextOfLatestToast());
        EyouSDK.getInstance().morePay(activity, "s1", "u1", "r1", "ct");
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more.isShowing());
        // The decoded query carries gameid, the three ids, ctype 2, and the last argument as
        // Ctext.
        assertEquals("gameid=1001&serverid=s1&uid=u1&roleid=r1&ctype=2&Ctext=ct", payInfo(more));
        more.dismiss();
        later();

        EyouSDK.getInstance().openGoogleWebPay(activity, "s2", "u2", "r2", new OnCallBackListener() {
            @Override
            public void onSuccess() {
                paid++;
            }
        });
        Dialog pay = ShadowDialog.getLatestDialog();
        assertNotSame(more, pay);
        // openGoogleWebPay takes no text argument, so Ctext is empty.
        assertEquals("gameid=1001&serverid=s2&uid=u2&roleid=r2&ctype=2&Ctext=", payInfo(pay));
        WebView web = (WebView) pay.findViewById(id("web_molpay"));
        // The bridge object the page calls as "android".
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        Method googlepay = bridge.getClass().getMethod("googlepay");
        // setAccessible lets the reflective call go through whatever access the bridge's class
        // has.
        googlepay.setAccessible(true);
        // A page off the pay host cannot report a Google payment.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://other.example/pay", null);
        googlepay.invoke(bridge);
        ShadowLooper.idleMainLooper();
        // From the other host the call is ignored: no payment is counted and the dialog stays
        // open.
        assertEquals(0, paid);
        assertTrue(pay.isShowing());
        shadowOf(web).getWebViewClient().onPageStarted(web, PAY_PAGE + "/done", null);
        googlepay.invoke(bridge);
        ShadowLooper.idleMainLooper();
        // From a page under the pay address the listener runs once and the dialog closes.
        assertEquals(1, paid);
        assertFalse(pay.isShowing());
    }

    @Test
    public void googleWebPayTakesAnEmptySmsBodyAndAfterATapOutsideOpensTheNextOrder() throws Exception {
        OnCallBackListener none = () -> { };
        EyouSDK.getInstance().openGoogleWebPay(activity, "s2", "u2", "r2", none);
        Dialog pay = ShadowDialog.getLatestDialog();
        WebView web = (WebView) pay.findViewById(id("web_molpay"));
        // The pay WebView never allows mixed http content on its https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // An sms: link with an empty body is taken over by the client; with nothing to handle it,
        // this toast is shown.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sms:12345?body=");
        assertEquals("No SMS app found.", ShadowToast.getTextOfLatestToast());
        pay.cancel();
        // Opened right after cancel, with no wait, this call still shows a dialog carrying the new
        // ids.
        EyouSDK.getInstance().openGoogleWebPay(activity, "s3", "u2", "r3", none);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("gameid=1001&serverid=s3&uid=u2&roleid=r3&ctype=2&Ctext=", payInfo(ShadowDialog.getLatestDialog()));
    }

    private Button openGift() throws Exception {
        Thread.sleep(600); // startForGift takes one call in 500 ms
        EyouSDK.getInstance().startForGift(activity, "s1", "u1", "r1", "ct");
        Dialog gift = ShadowDialog.getLatestDialog();
        assertTrue(gift.isShowing());
        // This button's text shows the gift status loaded from the server.
        return (Button) gift.findViewById(id("img_gift_has_sended"));
    }

    private void waitFor(Button button, String text) throws Exception {
        // Polls through await, five seconds at most.
        await(() -> text.equals(button.getText().toString()));
    }

    @Test
    public void giftFollowsTheServersShareStatusAndIsReportedAfterTheShare() throws Exception {
        openGift();
        // The server has no share event yet, so only a toast reports it.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(text("has_no_share_event"), ShadowToast.getTextOfLatestToast());

        server.eyou.shareEvent.put("id", "7");
        server.eyou.shareEvent.put("sharelink", "https://game.example/share/7");
        // The share image is served by the same server.
        server.eyou.shareEvent.put("sharepic", server.url() + "/share/7.png");
        server.eyou.shareEvent.put("shareExplain", "Share once to get 100 gems.");
        Button button = openGift();
        // With a share event present the button offers the gift to send.
        waitFor(button, text("share_gift_send"));
        ((android.view.View) button.getParent()).findViewById(id("img_activite_direction")).performClick();
        // The directions view shows the event's shareExplain as the alert message.
        assertEquals("Share once to get 100 gems.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A cancelled share sends nothing; a completed one reports the gift and the button says so.
        button.performClick();
        // Shares do not complete yet, so this result, though RESULT_OK, reports no gift.
        EyouSDK.getInstance().onActivityResult(StandInFacebook.SHARE_REQUEST_CODE, Activity.RESULT_OK, null);
        later();
        assertFalse(server.eyou.giftSent("u1", "r1", "7"));
        StandInFacebook.setShareCompletes(true);
        Thread.sleep(600); // the share button takes one tap in 500 ms
        button.performClick();
        // The event has a share link, so the button shares link content rather than a photo.
        assertSame(com.facebook.share.model.ShareLinkContent.class, StandInFacebook.getLastShared().getClass());
        EyouSDK.getInstance().onActivityResult(StandInFacebook.SHARE_REQUEST_CODE, Activity.RESULT_OK, null);
        // After the completed share the gift is reported and the button shows it as sent.
        waitFor(button, text("share_gift_hadsend"));
        assertTrue(server.eyou.giftSent("u1", "r1", "7"));

        // Opened again, the page shows the gift as sent from the server's status.
        waitFor(openGift(), text("share_gift_hadsend"));
    }

    @Test
    public void facebookShareReportsAFailedImageDownloadAndReadsAnImageOfUnknownLength() throws Exception {
        final StringBuilder heard = new StringBuilder();
        // This path does not exist on the server, so the image download fails and the callback
        // hears onError.
        FacebookShare.getInstance(activity).sharePhoto(server.url() + "/share/none.png", new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result r) {
                heard.append("ok");
            }

            @Override
            public void onCancel() {
                heard.append("cancel");
            }

            @Override
            public void onError(FacebookException e) {
                heard.append("error");
            }
        });
        await(() -> heard.length() > 0);
        assertEquals("error", heard.toString());

        // A chunked reply carries no length.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 2x2 PNG, so the decode in getBitmap has valid bytes.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, read back below for the URL.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", e -> {
            // A length of 0 makes the reply chunked.
            e.sendResponseHeaders(200, 0);
            e.getResponseBody().write(png.toByteArray());
            e.close();
        });
        images.start();
        try {
            // getBitmap must still return an image when no length is given.
            assertNotNull(FacebookShare.getInstance(activity).getBitmap("http://127.0.0.1:" + images.getAddress().getPort() + "/a.png"));
        } finally {
            // Stopped in finally so the server is released even if the assertion fails.
            images.stop(0);
        }
    }
}
