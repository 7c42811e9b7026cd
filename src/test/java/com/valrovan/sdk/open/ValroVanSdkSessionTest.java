/*
 * Tests role data, online-time counting, logout, exit and forwarding of lifecycle and permission
 * callbacks. setRoleData before init fails with -104; after init it sends a role collect request
 * and feeds the assist probe. It also starts an online timer that uploads the played seconds every
 * alive interval while the game is in the foreground. Logout stops the timer, and exit answers the
 * game's own exit callback. play moves the main looper clock forward and waits briefly for uploads
 * from other threads.
 */
package com.valrovan.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Job 3: role data, online time, logout, exit and lifecycle forwarding. */
public class ValroVanSdkSessionTest extends SdkTestBase {

    @Test
    public void roleDataCollectsFeedsAssistAndCountsOnlineTimeUntilLogout() throws Exception {
        server.fusion.openLogin = false;
        server.fusion.openPay = false;
        // alive 60 makes the online upload come every 60 seconds of foreground play.
        server.fusion.alive = 60;
        startGame(true);
        sdk.setRoleData(game, role("3"));
        await(() -> events.size() > 0);
        assertEquals(Arrays.asList("loginFailure -104"), events);
        events.clear();
        init();
        addAssistProbe();
        events.clear();

        sdk.setRoleData(game, role("3"));
        await(() -> server.fusion.received("/sdk/role/collect").size() > 0);
        Map<String, String> collected = server.fusion.received("/sdk/role/collect").get(0);
        // The collect request carries the role id, server id and event type from role("3").
        assertEquals("r1 s_3 3", collected.get("roleid") + " " + collected.get("server_id") + " " + collected.get("type"));
        assertEquals(Arrays.asList("assist role {\"event\":\"3\",\"roleid\":\"r1\",\"level\":\"12\",\"server_id\":\"s_3\"}"), events);

        play(60);
        List<Map<String, String>> online = server.fusion.received("/sdk/user/online");
        assertEquals("60 r1 s_3", online.get(0).get("seconds") + " " + online.get(0).get("roleid") + " " + online.get(0).get("server_id"));
        // Background time does not count: the 600 seconds after onStop add nothing, and 30 plus 30
        // seconds after onStart give the second upload, of 60 seconds.
        sdk.onStop(game);
        play(600);
        sdk.onStart(game);
        play(30);
        assertEquals(1, server.fusion.received("/sdk/user/online").size());
        play(30);
        assertEquals("60", server.fusion.received("/sdk/user/online").get(1).get("seconds"));

        events.clear();
        sdk.valroVanLogout(game);
        await(() -> events.size() > 0);
        // After logout, 120 more seconds produce no upload, so the timer stopped.
        play(120);
        assertEquals(2, server.fusion.received("/sdk/user/online").size());
        sdk.valroVanExit(game, new CallbackHandler.OnExitListener() {
            public void onGameExit() {
                events.add("gameExit");
            }

            public void onChannelExit() {
                events.add("channelExit");
            }
        });
        await(() -> events.size() > 1);
        // Only the game's exit callback runs; onChannelExit is not called.
        assertEquals(Arrays.asList("logout", "gameExit"), events);
    }

    @Test
    public void grantedPhoneStateActivatesTheDevice() throws Exception {
        startGame(false);
        addAssistProbe();
        // The game asked for READ_PHONE_STATE while it started.
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The grant is set on the shadow first, so the SDK's own permission check agrees with the
        // result it is handed.
        sdk.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted phone state sends the logo request carrying the game's package name, and the
        // assist probe also sees the permission result.
        await(() -> server.fusion.received("/sdk/app/logo").size() > 0);
        assertEquals(game.getPackageName(), server.fusion.received("/sdk/app/logo").get(0).get("package_name"));
        assertTrue(events.contains("assist permission " + asked.requestCode));
    }

    /** Lets the game run for seconds of play time, then waits for the uploads it made. */
    private void play(int seconds) throws Exception {
        // play moves the main looper clock forward, then polls up to 25 times at 20 ms for a new
        // online upload; it returns either way, so callers assert the counts themselves.
        final int before = server.fusion.received("/sdk/user/online").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        for (int i = 0; i < 25 && server.fusion.received("/sdk/user/online").size() == before; i++) {
            Thread.sleep(20);
        }
    }
}
