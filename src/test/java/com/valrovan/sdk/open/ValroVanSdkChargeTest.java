/*
 * Tests valroVanCharge in three setups: a repackaged build before and after init, a repackaged
 * build whose checkPay switch sends the order to the channel's store billing, and a plain build.
 * Each test drives the SDK through the shared game activity. It then waits on two things: the
 * events list that the charge listener fills, and the requests the fusion server recorded. The
 * assertions therefore check both what reached the game and what went over the wire.
 */
package com.valrovan.sdk.open;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.android.vending.billing.StandInBillingService;
import com.valrovan.sdk.common.FusionSdkContext;
import com.zalbezo.gp.EyouSDK;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

import standin.StandInServer;

/** Job 4: valroVanCharge. */
public class ValroVanSdkChargeTest extends SdkTestBase {

    @Test
    public void repackagedChargeNeedsInitShowsThePayNoticeOrdersAndPaysOnTheDefaultPlatform() throws Exception {
        startGame(true);
        // With no init and no login yet, the charge fails at once and the game gets -104, the same
        // code a refused init gives at login.
        sdk.valroVanCharge(game, "cp-1", "Gem pack", 600, "s_3", "Hero", "12", true, "x=1", chargeListener());
        await(() -> events.size() > 0);
        assertEquals(Arrays.asList("chargeFailure -104"), events);

        // Both open switches off keep login and pay on the default platform, while checkPay "1"
        // and payNotice make the fusion server take a pay request and show a notice first.
        server.fusion.openLogin = false;
        server.fusion.openPay = false;
        server.fusion.checkPay = "1";
        server.fusion.payNotice = "Double gems today";
        sdk.valroVanLogin(game);
        await(() -> FusionSdkContext.isInitSucc());
        officialSignIn();
        await(() -> FusionSdkContext.curUserId != null);
        addAssistProbe();
        events.clear();

        // This flag keeps the payment on the default platform although checkPay is "1"; without
        // it, as the next test shows, the order goes to the channel.
        FusionSdkContext.forceDefaultPlatformPay = true;
        sdk.valroVanCharge(game, "cp-1", "Gem pack", 600, "s_3", "Hero", "12", true, "x=1", chargeListener());
        // The pay notice is shown and confirmed before any order exists; confirmNotice returns the
        // text that was displayed.
        assertEquals("Double gems today", confirmNotice());
        await(() -> server.fusion.orders.size() > 0);
        Map<String, String> sent = server.fusion.received("/sdk/pay/request").get(0);
        assertEquals("600", sent.get("amount"));
        assertEquals("cp-1", sent.get("order_id"));
        // is_lnpay "1" marks the default-platform route; the channel route in the next test sends
        // "0".
        assertEquals("1", sent.get("is_lnpay"));
        // The fusion server's own order id, not cp-1, is what the official pay flow settles and
        // what the assist event reports.
        String orderId = (String) server.fusion.orders.get(0).get("order_id");
        officialPay(orderId);
        await(() -> events.size() > 1);
        // The game's success callback comes first, then the assist pay event with the server order
        // id and amount.
        assertEquals(Arrays.asList("charge 600", "assist pay {\"order_id\":\"" + orderId + "\",\"amount\":\"600\"}"), events);
    }

    @Test
    public void checkPayOneSendsTheOrderToTheChannelPlatformWhoseUnpaidResultReachesTheGame() throws Exception {
        // The channel platform's server listens on 18960 and is stopped in the finally block, so
        // later tests can open the same port.
        StandInServer eyou = StandInServer.start(18960);
        try {
            eyou.eyou.addAccount("player1", "secret12");
            Application app = RuntimeEnvironment.getApplication();
            Intent bind = new Intent(StandInBillingService.BIND_ACTION).setPackage(StandInBillingService.STORE_PACKAGE);
            // Routing the billing bind intent to the service's binder lets the billing client
            // connect inside the test; the store package installed below makes the store look
            // present.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(StandInBillingService.STORE_PACKAGE, StandInBillingService.class.getName()),
                    Robolectric.setupService(StandInBillingService.class).onBind(bind));
            PackageInfo store = new PackageInfo();
            store.packageName = StandInBillingService.STORE_PACKAGE;
            store.applicationInfo = new ApplicationInfo();
            store.applicationInfo.packageName = store.packageName;
            shadowOf(app.getPackageManager()).installPackage(store);
            // The purchase flow looks up sku_600, so the product must exist with its price before
            // the charge.
            StandInBillingService.addProduct("sku_600", "US$6.00", "USD");
            server.fusion.checkPay = "1";
            startGame(true);
            init();
            sdk.valroVanLogin(game);
            eyouSignIn();
            await(() -> FusionSdkContext.curUserId != null);
            sdk.setRoleData(game, role("3"));
            events.clear();

            sdk.valroVanCharge(game, "cp-2", "Gem pack", 600, "s_3", "Hero", "12", true, "x=1", chargeListener());
            // The store purchase starts through an IntentSender; once it appears, the pay request
            // has already reached the fusion server.
            await(() -> shadowOf(game).getLastIntentSenderRequest() != null);
            assertEquals("0", server.fusion.received("/sdk/pay/request").get(0).get("is_lnpay"));
            // Handing the store's result back through onActivityResult with the recorded request
            // code finishes the purchase as the store would.
            sdk.onActivityResult(shadowOf(game).getLastIntentSenderRequest().requestCode,
                    StandInBillingService.buyResultCode(), StandInBillingService.buyResult());
            await(() -> events.size() > 0);
            // The store's result is not a paid one, and the channel's -204 reaches the game
            // unchanged as a charge failure.
            assertEquals(Arrays.asList("chargeFailure -204"), events);
        } finally {
            // Teardown clears the channel SDK, the billing products and the channel server, even
            // when an assertion failed.
            EyouSDK.getInstance().onDestroy();
            StandInBillingService.reset();
            eyou.stop();
        }
    }

    @Test
    public void plainBuildChargesTheLocalOrderOnTheDefaultPlatform() throws Exception {
        startGame(false);
        init();
        sdk.valroVanLogin(game);
        officialSignIn();
        // Two events, one from init and one from login, mean the player is signed in before the
        // charge.
        await(() -> events.size() > 1);
        events.clear();
        sdk.valroVanCharge(game, "cp-7", "Gem pack", 300, "s_3", "Hero", "12", true, "x=1", chargeListener());
        // The plain build pays the game's own order id cp-7, because no fusion order is made.
        officialPay("cp-7");
        await(() -> events.size() > 0);
        assertEquals(Arrays.asList("charge 300"), events);
        // No pay request at all proves the plain build never contacts the fusion server for
        // payment.
        assertEquals(0, server.fusion.received("/sdk/pay/request").size());
    }
}
