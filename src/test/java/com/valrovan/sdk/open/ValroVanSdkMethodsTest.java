/*
 * Tests valroVanInvokeMethod and the bind-phone page. Some methods are answered from the init
 * result or the device. Others are forwarded to the channel platform, which the events list
 * records. bindPhone opens the float web page only for a logged-in user: with the address from the
 * fusion server, or with the lnSdkUrl form plus a toast when the server cannot be reached.
 * loadedPage launches the started page and reads which URL its web view loaded.
 */
package com.valrovan.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.HostList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Job 5: valroVanInvokeMethod, getChannelLabel, bindPhone and the web page. */
public class ValroVanSdkMethodsTest extends SdkTestBase {

    @Test
    public void invokeMethodAnswersFromTheInitResultTheDeviceAndThePlatform() throws Exception {
        startGame(true);
        init();
        assertEquals("eyou", sdk.valroVanInvokeMethod(game, "getChannelLabel", null));
        // The verify key, the verify flag and the H5 address all come from the init result, which
        // the fusion server built for app 10086.
        assertEquals("vk-10086", sdk.valroVanInvokeMethod(game, "getVertifyKey", null));
        assertEquals(true, sdk.valroVanInvokeMethod(game, "isVertify", null));
        assertEquals(server.url() + "/h5/10086", sdk.valroVanInvokeMethod(game, "getH5Url", null));
        assertEquals(false, sdk.valroVanInvokeMethod(game, "isNotchScreen", null));
        // The emulator answer depends on the test device, so it is captured here and reused in the
        // expected event text.
        Object emulator = sdk.valroVanInvokeMethod(game, "isEmulator", null);
        // nobody logged in: bindPhone opens nothing
        assertNull(sdk.valroVanInvokeMethod(game, "bindPhone", null));
        assertNull(started(FloatWebViewActivity.class));
        // before the first login too
        sdk.valroVanInvokeMethod(game, "isTWDCurrency", null);
        sdk.valroVanLogin(game);
        ShadowLooper.idleMainLooper();
        sdk.valroVanInvokeMethod(game, "isTWDCurrency", null);
        // Only the calls forwarded to the channel appear here; the verify key, verify flag, H5
        // address and notch answers are produced without any event.
        assertEquals("[init, eyou SdkAgent getChannelLabel null, eyou SdkAgent isEmulator {\"isEmulator\":" + emulator
                + "}, eyou OnFBListener isTWDCurrency {\"istwd\":0}, eyou OnFBListener isTWDCurrency {\"istwd\":0}]",
                events.toString());
    }

    @Test
    public void bindPhoneOpensTheRedirectedPageOrTheOriginalAddressOnFailure() throws Exception {
        server.fusion.openLogin = false;
        server.fusion.openPay = false;
        startGame(true);
        sdk.valroVanLogin(game);
        await(() -> FusionSdkContext.isInitSucc());
        officialSignIn();
        await(() -> FusionSdkContext.curUserId != null);

        sdk.valroVanInvokeMethod(game, "bindPhone", null);
        // The page comes from the server's redirect: the bind address with the access token from
        // init.
        String page = server.url() + "/uc/user/bind?access_token=" + FusionSdkContext.initResult.getAccessToken();
        assertEquals(page, loadedPage(awaitStarted(FloatWebViewActivity.class)));

        // With the host unreachable, bindPhone shows the connection-error toast and opens the
        // lnSdkUrl address instead.
        HostList.HOSTS.put("zh-tw", Collections.singletonList(new HostList.Host("http://127.0.0.1:1", 1, "")));
        sdk.valroVanInvokeMethod(game, "bindPhone", null);
        Intent original = awaitStarted(FloatWebViewActivity.class);
        assertEquals(Constant.Message.HTTP_CONNECT_ERROR, ShadowToast.getTextOfLatestToast());
        assertEquals("lnSdkUrl://uc/user/bind", loadedPage(original));
    }

    /**
     * Checks that the intent targets FloatWebViewActivity, builds that activity, checks that its
     * close button finishes it, and returns the last URL its web view loaded.
     */
    private static String loadedPage(Intent intent) {
        assertEquals(FloatWebViewActivity.class.getName(), intent.getComponent().getClassName());
        FloatWebViewActivity page = Robolectric.buildActivity(FloatWebViewActivity.class, intent).setup().get();
        // Views are looked up by resource name because the ids are resolved at runtime from the
        // package's resources.
        WebView web = (WebView) page.findViewById(page.getResources().getIdentifier("ln_fusion_floatmenu_webView", "id",
                page.getPackageName()));
        assertTrue(page.findViewById(page.getResources().getIdentifier("ln_fusion_floatmenu_close", "id",
                page.getPackageName())).performClick() && page.isFinishing());
        return shadowOf(web).getLastLoadedUrl();
    }
}
