/*
 * Drives EyouSDK.eyouPay and onActivityResult against StandInBillingService, bound in-process, and
 * the Eyou server from EyouTestBase. setUp makes an account, lists one product, routes the billing
 * bind intent to the service's binder and installs the store package. It then initialises the SDK
 * on a fresh activity, waits until billing is connected and settled, and clears the outcomes so
 * each test sees only its own. A Google payment runs as eyouPay, then the store's buy intent
 * handed back under request code 10001, then one success or failure call on the listener. Other
 * tests cover rejections before the store, web pay, and the routing of results to the IM page and
 * the permission check.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.IBinder;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StandInBillingService;
import com.zalbezo.gp.config.SdkConfig;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.ui.ImDialog;
import com.zalbezo.gp.utils.DateUtil;
import com.zalbezo.gp.utils.PrefsUtil;
import com.zalbezo.gp.utils.ZalbeZoUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** EyouSDK.eyouPay (Google billing over the stand-in store, web pay) and onActivityResult routing, against the stand-in Eyou server. */
@RunWith(RobolectricTestRunner.class)
public class EyouPayTest extends EyouTestBase {
    private Application app;
    private EyouSDK sdk;
    /**
     * Talks to the same binder the SDK uses, so tests can count owned purchases without going
     * through the SDK.
     */
    private IInAppBillingService store;
    /**
     * The server's id for payer01, used as sdkuid in each PayParam, as the lock key and for the
     * blacklist.
     */
    private String uid;
    /**
     * Each listener call appends success or failed, so tests check both the outcome and how many
     * came.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        uid = server.eyou.addAccount("payer01", "secret1");
        app = RuntimeEnvironment.getApplication();
        StandInBillingService.reset();
        StandInBillingService.addProduct("gem_1", "US$0.99", "USD");
        Intent bind = new Intent(StandInBillingService.BIND_ACTION).setPackage(StandInBillingService.STORE_PACKAGE);
        IBinder binder = Robolectric.setupService(StandInBillingService.class).onBind(bind);
        store = IInAppBillingService.Stub.asInterface(binder);
        // bindService calls for this intent now get the service's binder, under the store's
        // component.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(StandInBillingService.STORE_PACKAGE, StandInBillingService.class.getName()), binder);
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = StandInBillingService.STORE_PACKAGE;
        playStore.applicationInfo = new ApplicationInfo();
        playStore.applicationInfo.packageName = playStore.packageName;
        shadowOf(app.getPackageManager()).installPackage(playStore);

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = EyouSDK.sdkInitialize(activity);
        sdk.setOnGooglePayListener(new OnGooglePayListener() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFaile() {
                results.add("failed");
            }
        });
        // billing connects when the main looper runs; then its startup inventory query ends
        await(() -> GooglePayHelper.getInstance(activity).iabHelper.getService() != null);
        settle();
        // Drops any outcome from the startup inventory query, so results holds only the test's own
        // payments.
        results.clear();
    }

    private PayParam param() {
        PayParam p = new PayParam();
        p.serverId = "s1";
        p.roleid = "r1";
        p.sdkuid = uid;
        p.product = "60 gems";
        p.amount = "0.99";
        p.googleSku = "gem_1";
        // nanoTime gives each call its own game order id, so repeated payments in one test don't
        // share one.
        p.cpOrderId = "cp-" + System.nanoTime();
        p.ctext = "ct";
        return p;
    }

    /** Pays and waits until the store's buy screen was asked for; returns its answer as the SDK gets it. */
    private Intent payUntilBuyScreen() throws InterruptedException {
        final Intent before = StandInBillingService.buyResult();
        sdk.eyouPay(activity, param());
        // Compared by reference: a new Intent object means a new buy request reached the store;
        // before may be null at first.
        await(() -> StandInBillingService.buyResult() != before);
        return StandInBillingService.buyResult();
    }

    private void finishBuyScreen() {
        // Hands the store's result code and intent back as the system would when the buy screen
        // closes, under request code 10001.
        sdk.onActivityResult(10001, StandInBillingService.buyResultCode(), StandInBillingService.buyResult());
    }

    private String eyOrderId(Intent buy) throws Exception {
        String payload = new JSONObject(buy.getStringExtra("INAPP_PURCHASE_DATA")).getString("developerPayload");
        // The payload's fields are separated by $, escaped because split takes a regex; the
        // eleventh field is the order id the server is asked about.
        return payload.split("\\$")[10];
    }

    private int owned() throws Exception {
        // getPurchases, billing API version 3 with no continuation token, lists in-app items still
        // owned; zero means each was consumed.
        return store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
    }

    @Test
    public void googlePayCreatesOrderBuysReportsToServerConsumesAndSucceeds() throws Exception {
        StandInBillingService.setPays(true);
        Intent buy = payUntilBuyScreen();
        String payload = new JSONObject(buy.getStringExtra("INAPP_PURCHASE_DATA")).getString("developerPayload");
        // The payload starts with 1001, currency, server, role, uid, amount, product name and the
        // cp- order id, in that order.
        assertTrue(payload, payload.startsWith("1001$USD$s1$r1$" + uid + "$0.99$60 gems$cp-"));
        finishBuyScreen();
        await(() -> !results.isEmpty());
        assertEquals("[success]", results.toString());
        assertTrue(server.eyou.isCredited(eyOrderId(buy)));
        // Credited and consumed: nothing is left owned.
        assertEquals(0, owned());
    }

    @Test
    public void unpaidPurchaseFailsAndFreesTheNextPayment() throws Exception {
        // Without setPays(true), the buy screen hands back an unpaid result and the SDK reports
        // failed.
        payUntilBuyScreen();
        finishBuyScreen();
        await(() -> !results.isEmpty());
        assertEquals("[failed]", results.toString());
        // onDone released the one-payment-at-a-time guard: the next payment reaches the store again
        StandInBillingService.setPays(true);
        Intent buy = payUntilBuyScreen();
        finishBuyScreen();
        await(() -> results.size() == 2);
        assertEquals("success", results.get(1));
        assertTrue(server.eyou.isCredited(eyOrderId(buy)));
    }

    @Test
    public void unreportedPurchaseStaysOwnedAndIsDeliveredByTheNextPayment() throws Exception {
        StandInBillingService.setPays(true);
        SdkConfig config = SdkConfig.getInstance(activity);
        String callbackPath = config.googlePayCallbackPath;
        // An unreachable callback path makes the server report fail, so the purchase is not
        // consumed and stays owned and uncredited.
        config.googlePayCallbackPath = "/eyou/pay/unreachable";
        Intent buy = payUntilBuyScreen();
        finishBuyScreen();
        await(() -> !results.isEmpty());
        assertEquals("[failed]", results.toString());
        assertEquals(1, owned());
        assertFalse(server.eyou.isCredited(eyOrderId(buy)));

        config.googlePayCallbackPath = callbackPath;
        // No buy screen is finished here: with the path restored, this payment delivers the
        // still-owned purchase, credits its order and consumes it.
        sdk.eyouPay(activity, param());
        await(() -> results.size() == 2);
        assertEquals("success", results.get(1));
        assertTrue(server.eyou.isCredited(eyOrderId(buy)));
        assertEquals(0, owned());
    }

    @Test
    public void creditedOrBlacklistedPurchaseIsConsumedAndFails() throws Exception {
        StandInBillingService.setPays(true);
        // The server refuses a blacklisted uid with code 466; the test expects that code and text
        // in the toast.
        server.eyou.blacklist.add(uid);
        Intent buy = payUntilBuyScreen();
        finishBuyScreen();
        await(() -> !results.isEmpty());
        assertEquals("failed", results.get(0));
        assertEquals("466:Account blacklisted", ShadowToast.getTextOfLatestToast());
        // Consumption may finish after the failure reaches the listener, so it is awaited;
        // owned()'s checked exceptions are rethrown as AssertionError inside the condition.
        await(() -> {
            try {
                return owned() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertFalse(server.eyou.isCredited(eyOrderId(buy)));
    }

    @Test
    public void missingParameterOrRecentLockStopsThePayment() throws Exception {
        PayParam p = param();
        // An empty sku counts as missing, and the payment stops with a toast before the store.
        p.googleSku = "";
        sdk.eyouPay(activity, p);
        assertEquals("payParam is null", ShadowToast.getTextOfLatestToast());

        PrefsUtil.put(activity, uid, "1");
        // A value under the uid key and a lock time of now together block the payment.
        PrefsUtil.put(activity, "locktime", DateUtil.getInstance().getCurrentTime());
        sdk.eyouPay(activity, param());
        assertEquals(text("paydb_error"),
                ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // After time for any posted work, the store was never asked for a buy screen.
        assertNull(StandInBillingService.buyResult());

        // a lock set 6 minutes ago or more no longer holds
        PrefsUtil.put(activity, "locktime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 7 * 60000)));
        // Seven minutes back is past the window, so the payment reaches the buy screen again.
        payUntilBuyScreen();
    }

    @Test
    public void eyoupayMetaDataOtherThanEgoogleOpensWebPay() throws Exception {
        // The app's own meta-data is changed in place, so eyouPay reads eweb.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("eyoupay", "eweb");
        sdk.eyouPay(activity, param());
        WebView page = ShadowDialog.getLatestDialog().findViewById(id("web_molpay"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String url = shadowOf(page).getLastLoadedUrl();
        // The secret parameter is Base64 (the MIME decoder tolerates line breaks) of a query
        // string carrying server, uid and role.
        String info = new String(Base64.getMimeDecoder().decode(url.substring(url.indexOf("secret=") + 7)), "UTF-8");
        assertTrue(info, info.contains("&serverid=s1&uid=" + uid + "&roleid=r1&"));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(StandInBillingService.buyResult());
    }

    @Test
    public void activityResultsReachImFilePickAndPermissionSettings() throws Exception {
        // A file chooser opened by the IM page starts an activity for result under request code 2,
        // which onActivityResult routes back to the chooser.
        ImDialog.open(activity, "s1", "r1", uid, "token", "");
        WebView im = ShadowDialog.getLatestDialog().findViewById(id("web_molpay"));
        final List<Object> picked = new ArrayList<>();
        ValueCallback<Uri[]> chooser = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked.add(value == null ? null : value[0]);
            }
        };
        shadowOf(im).getWebChromeClient().onShowFileChooser(im, chooser, null);
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Uri image = Uri.parse("content://media/external/images/media/7");
        sdk.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, picked.get(0));
        shadowOf(im).getWebChromeClient().onShowFileChooser(im, chooser, null);
        // A cancelled pick still answers the chooser, with null.
        sdk.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertEquals(2, picked.size());
        assertNull(picked.get(1));

        final List<String> permission = new ArrayList<>();
        EyouPermission.init(activity, new OnPermissionListener() {
            @Override
            public void onSuccess() {
                permission.add("granted");
            }

            @Override
            public void onFail() {
                permission.add("denied");
            }
        });
        // Drops whatever init reported itself, so only the two 301 results are counted.
        permission.clear();
        // Result code 301 makes the SDK check the permission again: without CAMERA granted the
        // listener hears denied, and with it granted it hears granted.
        sdk.onActivityResult(301, Activity.RESULT_CANCELED, null);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        sdk.onActivityResult(301, Activity.RESULT_CANCELED, null);
        assertEquals("[denied, granted]", permission.toString());
    }

    @Test
    public void emptyParamsJoinToNothing() {
        assertEquals("", ZalbeZoUtil.spliceParam(new HashMap<String, String>()));
        assertEquals("", ZalbeZoUtil.encodeUrl(new HashMap<String, String>()));
    }

    @Test
    public void imPageHearsOnceFromEachFileChooserAndGetsNoLocationUnasked() throws Exception {
        ImDialog.open(activity, "s1", "r1", uid, "token", "");
        WebView im = ShadowDialog.getLatestDialog().findViewById(id("web_molpay"));
        WebChromeClient page = shadowOf(im).getWebChromeClient();
        final List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> chooser = answers::add;
        page.onShowFileChooser(im, chooser, null);
        // RESULT_OK with no data answers the chooser with null, as a cancel does.
        sdk.onActivityResult(2, Activity.RESULT_OK, new Intent()); // the picker hands back no image
        page.onShowFileChooser(im, chooser, null);
        sdk.onActivityResult(2, Activity.RESULT_CANCELED, null);
        // Request code 5 is not routed to the chooser, and the first chooser got no second answer,
        // so answers holds just two nulls.
        sdk.onActivityResult(5, Activity.RESULT_CANCELED, null); // another screen of the game is cancelled
        assertEquals(Arrays.asList(null, null), answers);

        final List<Boolean> location = new ArrayList<>();
        // The location prompt is answered at once with allow false.
        page.onGeolocationPermissionsShowPrompt("https://imserver.zalbezo.com", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                location.add(allow);
            }
        });
        assertEquals("[false]", location.toString());
    }
}
