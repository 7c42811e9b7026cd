package com.valrovan.sdk.open;

import static org.junit.Assert.assertEquals;

import com.valrovan.sdk.common.FusionSdkContext;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

/** Job 4: valroVanCharge. */
public class ValroVanSdkChargeTest extends SdkTestBase {

    @Test
    public void repackagedChargeNeedsInitShowsThePayNoticeOrdersAndPaysOnTheDefaultPlatform() throws Exception {
        startGame(true);
        sdk.valroVanCharge(game, "cp-1", "Gem pack", 600, "s_3", "Hero", "12", true, "x=1", chargeListener());
        await(() -> events.size() > 0);
        assertEquals(Arrays.asList("chargeFailure -104"), events);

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

        FusionSdkContext.forceDefaultPlatformPay = true;
        sdk.valroVanCharge(game, "cp-1", "Gem pack", 600, "s_3", "Hero", "12", true, "x=1", chargeListener());
        assertEquals("Double gems today", confirmNotice());
        await(() -> server.fusion.orders.size() > 0);
        Map<String, String> sent = server.fusion.received("/sdk/pay/request").get(0);
        assertEquals("600", sent.get("amount"));
        assertEquals("cp-1", sent.get("order_id"));
        assertEquals("1", sent.get("is_lnpay"));
        String orderId = (String) server.fusion.orders.get(0).get("order_id");
        officialPay(orderId);
        await(() -> events.size() > 1);
        assertEquals(Arrays.asList("charge 600", "assist pay {\"order_id\":\"" + orderId + "\",\"amount\":\"600\"}"), events);
    }

    @Test
    public void checkPayOneSendsTheOrderToTheChannelPlatform() throws Exception {
        server.fusion.checkPay = "1";
        startGame(true);
        init();
        sdk.valroVanLogin(game);
        ShadowLooper.idleMainLooper();
        sdk.valroVanCharge(game, "cp-2", "Gem pack", 600, "s_3", "Hero", "12", true, "x=1", chargeListener());
        await(() -> server.fusion.orders.size() > 0);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("0", server.fusion.received("/sdk/pay/request").get(0).get("is_lnpay"));
        // EyouSDK.eyouPay got the order; it refuses it while no channel user is signed in
        assertEquals("payParam is null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plainBuildChargesTheLocalOrderOnTheDefaultPlatform() throws Exception {
        startGame(false);
        init();
        sdk.valroVanLogin(game);
        officialSignIn();
        await(() -> events.size() > 1);
        events.clear();
        sdk.valroVanCharge(game, "cp-7", "Gem pack", 300, "s_3", "Hero", "12", true, "x=1", chargeListener());
        officialPay("cp-7");
        await(() -> events.size() > 0);
        assertEquals(Arrays.asList("charge 300"), events);
        assertEquals(0, server.fusion.received("/sdk/pay/request").size());
    }
}
