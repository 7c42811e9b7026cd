/*
 * Tests valroVanInit in both builds. A repackaged build calls the fusion server's initialize
 * endpoint, learns its channel and then starts the platforms that the switches select. A later
 * init answers from the stored result without a new request. Init fails when the server refuses
 * the app key or the default platform cannot reach its host, and a failed init with no listener
 * does not block the next one. The plain build skips the fusion server and starts the default
 * platform with its own app id.
 */
package com.valrovan.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.HostList;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

/** Job 1: valroVanInit in both builds. */
public class ValroVanSdkInitTest extends SdkTestBase {

    @Test
    public void repackagedInitRunsTheSwitchedPlatformsAndAnswersOnceThenAtOnce() throws Exception {
        server.fusion.openLogin = true;
        server.fusion.openPay = false;
        startGame(true);
        init();
        assertEquals(Arrays.asList("init"), events);
        // The repackaged build sends appid 10086; the plain build's default platform uses 20086,
        // as the last test checks.
        assertEquals("10086", server.fusion.received("/sdk/app/initialize").get(0).get("appid"));
        assertEquals("eyou", FusionSdkContext.channel);
        assertTrue(FusionSdkContext.isInitSucc());

        // The second init answers the new listener from the stored result, so the initialize
        // request count stays at 1.
        sdk.valroVanInit(game, null, initListener());
        await(() -> events.size() > 1);
        assertEquals(Arrays.asList("init", "init"), events);
        assertEquals(1, server.fusion.received("/sdk/app/initialize").size());
    }

    @Test
    public void repackagedInitFailsWhenTheFusionServerRefusesOrTheDefaultPlatformFails() throws Exception {
        // Registering a different key for 10086 makes the fusion server refuse the app, and the
        // game receives 1001.
        server.fusion.registerApp("10086", "another-key");
        startGame(true);
        init();
        assertEquals(Arrays.asList("initFailure 1001"), events);

        // fusion init passes; the default platform (switches off) can't reach its server
        server.fusion.registerApp("10086", "fusion-eyou-key");
        server.fusion.openLogin = false;
        server.fusion.openPay = false;
        // Pointing the zh-tw host list at port 1 on loopback makes the default platform's requests
        // fail; only the failure prefix is asserted, because its code comes from the connection
        // error.
        com.valrovan.official.common.HostList.HOSTS.put("zh-tw", Collections.singletonList(
                new com.valrovan.official.common.HostList.Host("http://127.0.0.1:1", 1, "")));
        events.clear();
        init();
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("initFailure"));
    }

    @Test
    public void initWithoutListenerThatFailsLeavesTheNextInitFree() throws Exception {
        server.fusion.registerApp("10086", "another-key");
        startGame(true);
        sdk.valroVanInit(game, null, null);
        await(() -> server.fusion.received("/sdk/app/initialize").size() > 0);
        // The pause and the idle let the failed first init finish on the main looper before the
        // second init starts.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        init();
        assertEquals(Arrays.asList("initFailure 1001"), events);
        // A second initialize request shows that the failed, listener-less init left nothing that
        // answers later calls.
        assertEquals(2, server.fusion.received("/sdk/app/initialize").size());
    }

    @Test
    public void plainBuildInitsTheDefaultPlatformWithTheGamesAppInfo() throws Exception {
        startGame(false);
        init();
        assertEquals(Arrays.asList("init"), events);
        assertEquals(0, server.fusion.received("/sdk/app/initialize").size());
        assertEquals("valrovan", sdk.valroVanInvokeMethod(game, "getChannelLabel", null));
        assertEquals("20086", com.valrovan.official.common.ValroVanContext.appInfo.getAppId());
    }
}
