/*
 * Exercises EyouSDK against the Eyou server that the base class starts: initialization and the
 * flags it stores, push-launch extras, initEyouServiceInfo, customer service, the Play Store link,
 * auto-login and AppsFlyer tracking, and onDestroy. init() builds an activity with an optional
 * launch intent and initializes the SDK. It then waits until isLoginBtn reads "1" in preferences
 * and sleeps past the click guard's window so the next call is not dropped. Server settings and
 * preferences are set before init, or before a second sdkInitialize after onDestroy, for the start
 * that should read them.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.zalbezo.gp.floats.FloatLayout;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.utils.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** EyouSDK's init, service info, IM, store and tracking calls and onDestroy, against the stand-in Eyou server. */
@RunWith(RobolectricTestRunner.class)
public class EyouSDKTest extends EyouTestBase {
    @Before
    public void setUp() throws Exception {
        // Clears events tracked by earlier tests, so indexes counted from the end of
        // getTrackedEvents() refer to this test's calls.
        AppsFlyerLib.getInstance().reset();
    }

    private EyouSDK init(Intent launch) throws InterruptedException {
        activity = Robolectric.buildActivity(Activity.class, launch).setup().get();
        EyouSDK sdk = EyouSDK.sdkInitialize(activity);
        // await polls and runs the main looper every 50 ms, five seconds at most.
        await(() -> "1".equals(PrefsUtil.get(activity, "isLoginBtn", "")));
        Thread.sleep(600); // past ClickGuard's double-click window
        return sdk;
    }

    private boolean floatShown() {
        // The float counts as shown while the activity's FloatLayout singleton is attached to a
        // window.
        return FloatLayout.getInstance(activity).isAttachedToWindow();
    }

    @Test
    public void sdkInitializeReadsConfigStoresServerFlagsAndShowsFloatOnceEnabled() throws Exception {
        server.eyou.settings.put("isShowFloat", "1");
        server.eyou.settings.put("ip", "1");
        EyouSDK sdk = init(null);
        // gameID "1001" comes from the game's config. With "ip" at "1" and no "localc", morePay is
        // open and TWD currency is off.
        assertEquals("1001", sdk.getGameID(activity));
        assertTrue(sdk.isOpenMorePay(activity));
        assertFalse(sdk.isTWDCurrency(activity));
        // the flag arrives after this init's check, so the float shows from the next start
        sdk.onDestroy();
        // A second initialize after onDestroy reads the isShowFloat flag stored by the first;
        // idling the looper lets the float attach.
        EyouSDK.sdkInitialize(activity);
        ShadowLooper.idleMainLooper();
        assertTrue(floatShown());
    }

    @Test
    public void pushLaunchOpensStorePageOrRecordsClick() throws Exception {
        // eTag together with ePackage sends the player to that package's Play Store page and
        // finishes the launching activity.
        init(new Intent().putExtra("eTag", "promo").putExtra("ePackage", "com.other.game"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.other.game", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(activity.isFinishing());

        // Destroyed first so the next init builds a new SDK for the new launch intent.
        EyouSDK.getInstance().onDestroy();
        init(new Intent().putExtra("eTag", "promo"));
        // eTag alone starts nothing and keeps the activity; only the last tracked event records
        // the push click.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        List<AppsFlyerLib.TrackedEvent> events = AppsFlyerLib.getInstance().getTrackedEvents();
        assertEquals("eyouPushClick", events.get(events.size() - 1).name);
    }

    @Test
    public void initEyouServiceInfoHandsServerFlagsToListenerAndShowsFloatWithIds() throws Exception {
        server.eyou.serviceFlags.put("isShowFb", "1");
        server.eyou.serviceFlags.put("hasLineFive", "1");
        // addAccount returns the uid the server knows; initEyouServiceInfo is checked with it
        // below.
        String uid = server.eyou.addAccount("player1", "secret1");
        EyouSDK sdk = init(null);
        // An array holder, because the anonymous listener can only write through a final
        // reference.
        final boolean[][] flags = new boolean[1][];
        OnActiveListener listener = new OnActiveListener() {
            @Override
            public void onSuccess(boolean isShowFb, boolean isMorePay, boolean isFacebookEffect, boolean hasLineFive) {
                flags[0] = new boolean[]{isShowFb, isMorePay, isFacebookEffect, hasLineFive};
            }
        };
        // An empty sdkUid shows this toast instead of asking the server, and the listener is not
        // called.
        sdk.initEyouServiceInfo(activity, "s1", "", "r1", listener);
        assertEquals("please chec serverid or roleid or sdkuid", ShadowToast.getTextOfLatestToast());

        // Set before the call so the service-info reply attaches the float.
        PrefsUtil.put(activity, "isShowFloat", "1");
        sdk.initEyouServiceInfo(activity, "s1", uid, "r1", listener);
        await(() -> flags[0] != null);
        // Arguments in order: isShowFb, isMorePay, isFacebookEffect, hasLineFive; only the two
        // flags set on the server come back true.
        assertTrue(flags[0][0] && !flags[0][1] && !flags[0][2] && flags[0][3]);
        assertTrue(floatShown());
        // The ids passed in are kept by the float, read through its private fields.
        assertEquals("s1", field("serverId"));
        assertEquals(uid, field("sdkUid"));
        assertEquals("r1", field("roleId"));
    }

    private Object field(String name) throws Exception {
        // Reflection on the singleton FloatLayout of the current activity, since these fields are
        // private.
        Field f = FloatLayout.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(FloatLayout.getInstance(activity));
    }

    @Test
    public void showImOpensImWithServerTokenAndCustomerServiceFollowsContactFlag() throws Exception {
        String uid = server.eyou.addAccount("player1", "secret1");
        EyouSDK sdk = init(null);
        // Without isShowContact the call opens nothing; the 600 ms sleep and looper run give a
        // dialog time to appear before checking there is none.
        sdk.openCustomerService("s1", uid, "r1");
        Thread.sleep(600);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());

        // With isShowContact "1" the same call opens the IM dialog, loaded in the web_molpay
        // WebView with a secret query.
        PrefsUtil.put(activity, "isShowContact", "1");
        sdk.openCustomerService("s1", uid, "r1");
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog im = ShadowDialog.getLatestDialog();
        assertTrue(im.isShowing());
        WebView web = (WebView) im.findViewById(id("web_molpay"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("?secret="));
    }

    @Test
    public void storeCurrencyAutoLoginAndTracking() throws Exception {
        // "localc" at "1" turns on TWD currency and the generic currency check, and turns morePay
        // off.
        server.eyou.settings.put("localc", "1");
        EyouSDK sdk = init(null);
        assertTrue(sdk.isTWDCurrency(activity));
        assertTrue(sdk.isCurrency(activity));
        assertFalse(sdk.isOpenMorePay(activity));

        sdk.goGooglePlay(activity, "com.zalbezo.app");
        assertEquals("market://details?id=com.zalbezo.app", shadowOf(activity).getNextStartedActivity().getDataString());

        // flag2 is written true, and isShowFloat seeded, before re-initializing, so
        // setAutoLoginStauts has a value to flip and a shown float to act on.
        PrefsUtil.put(activity, "flag2", true);
        EyouSDK.getInstance().onDestroy();
        PrefsUtil.put(activity, "isShowFloat", "1");
        sdk = EyouSDK.sdkInitialize(activity);
        ShadowLooper.idleMainLooper();
        FloatLayout floatLayout = FloatLayout.getInstance(activity);
        assertTrue(floatLayout.isAttachedToWindow());
        // Passing false writes flag2 false and, once the looper runs, detaches the float.
        sdk.setAutoLoginStauts(activity, false);
        assertFalse((Boolean) PrefsUtil.get(activity, "flag2", true));
        ShadowLooper.idleMainLooper();
        assertFalse(floatLayout.isAttachedToWindow());

        // levelTrack sends af_level_achieved with the fifth argument as af_level, the first as
        // event_code and the last as event_name.
        sdk.levelTrack(activity, "lv", "2024-01-01 10:00", "1", "12", "level up");
        // timeTrack with "t20" is sent as 20MinGameTime, with the fifth argument as sdkuid and the
        // sixth as roleid.
        sdk.timeTrack(activity, "t20", "1200", "s1", "10001", "r1");
        List<AppsFlyerLib.TrackedEvent> events = AppsFlyerLib.getInstance().getTrackedEvents();
        // The level event is second to last because timeTrack's event was tracked after it.
        AppsFlyerLib.TrackedEvent level = events.get(events.size() - 2);
        AppsFlyerLib.TrackedEvent time = events.get(events.size() - 1);
        assertEquals("af_level_achieved", level.name);
        assertEquals("12", level.values.get("af_level"));
        assertEquals("lv", level.values.get("event_code"));
        assertEquals("level up", level.values.get("event_name"));
        assertEquals("20MinGameTime", time.name);
        assertEquals("t20", time.values.get("event_code"));
        assertEquals("10001", time.values.get("sdkuid"));
        assertEquals("r1", time.values.get("roleid"));
    }

    @Test
    public void onDestroyHidesFloatAndNextInitializeStartsAnew() throws Exception {
        // Written through the application context before init; the activity reads the same
        // preferences, so the first start shows the float.
        PrefsUtil.put(org.robolectric.RuntimeEnvironment.getApplication(), "isShowFloat", "1");
        EyouSDK first = init(null);
        FloatLayout floatLayout = FloatLayout.getInstance(activity);
        assertTrue(floatLayout.isAttachedToWindow());
        first.onDestroy();
        ShadowLooper.idleMainLooper();
        assertFalse(floatLayout.isAttachedToWindow());
        // onDestroy drops the instance, so the next sdkInitialize returns a new object.
        assertNotSame(first, EyouSDK.sdkInitialize(activity));
    }
}
