/*
 * Tests valroVanLogin. A repackaged build starts init by itself, shows the server's login notice
 * and sends the platform's sign-in to the fusion login endpoint, which returns the union user id.
 * The openLogin switch moves the sign-in to the channel platform, and a channel failure reaches
 * the game unchanged. A refused init reaches the game as a login failure, and the plain build logs
 * in without the fusion server.
 */
package com.valrovan.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.valrovan.sdk.common.FusionSdkContext;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

import standin.StandInServer;

/** Job 2: valroVanLogin. */
public class ValroVanSdkLoginTest extends SdkTestBase {

    @Test
    public void repackagedLoginInitsFirstShowsTheNoticeAndLogsInThroughTheFusionServer() throws Exception {
        server.fusion.openLogin = false;
        server.fusion.openPay = false;
        // The notice carries HTML, and the confirmed text has the tags stripped.
        server.fusion.loginNotice = "Server <b>maintenance</b> at noon";
        startGame(true);
        sdk.valroVanLogin(game);
        await(() -> FusionSdkContext.isInitSucc());
        assertEquals("Server maintenance at noon", confirmNotice());
        officialSignIn();
        await(() -> events.size() > 0);

        Map<String, String> sent = server.fusion.received("/sdk/user/login").get(0);
        assertEquals("player01", new JSONObject(sent.get("info")).getString("account"));
        // The fusion login carries the access token that came back from init.
        assertEquals(FusionSdkContext.initResult.getAccessToken(), sent.get("access_token"));
        String unionUid = FusionSdkContext.curUserId;
        // The event holds the platform account, the union uid from the fusion server, and true.
        assertEquals(Arrays.asList("login player01 " + unionUid + " true"), events);
    }

    @Test
    public void openLoginSwitchLogsInOnTheChannelPlatform() throws Exception {
        StandInServer eyou = StandInServer.start(18960);
        try {
            startGame(true);
            init();
            events.clear();
            sdk.valroVanLogin(game);
            // player1 is not registered yet: the channel's failure reaches the game
            eyouSignIn();
            await(() -> events.size() > 0);
            // The channel's own -201 for an unknown account reaches the game, and no fusion login
            // is made.
            assertEquals(Arrays.asList("loginFailure -201"), events);
            events.clear();
            String uid = eyou.eyou.addAccount("player1", "secret12");
            eyouSignIn();
            await(() -> events.size() > 0);
            // The channel's uid for the new account is what the fusion login sends inside info.
            assertEquals(uid, new JSONObject(server.fusion.received("/sdk/user/login").get(0).get("info")).getString("uid"));
            assertEquals(Arrays.asList("login " + uid + " " + FusionSdkContext.curUserId + " true"), events);
        } finally {
            eyou.stop();
        }
    }

    @Test
    public void refusedInitReachesTheGameAsLoginFailure() throws Exception {
        server.fusion.registerApp("10086", "another-key");
        startGame(true);
        sdk.valroVanLogin(game);
        await(() -> events.size() > 0);
        // A refused init ends the login with -104 and sets no current user.
        assertEquals(Arrays.asList("loginFailure -104"), events);
        assertNull(FusionSdkContext.curUserId);
    }

    @Test
    public void plainBuildLogsInOnTheDefaultPlatform() throws Exception {
        startGame(false);
        init();
        events.clear();
        sdk.valroVanLogin(game);
        officialSignIn();
        await(() -> events.size() > 0);
        assertTrue(events.get(0), events.get(0).startsWith("login player01 "));
        assertEquals(0, server.fusion.received("/sdk/user/login").size());
    }
}
