/*
 * Tests the compat update that init starts. A forced patch download is held back by a latch, so
 * the test can see the SDK in its updating state while login opens the update dialog instead of
 * signing in. Releasing the download installs the patch: its MD5 becomes the patch version and the
 * game is told to restart. forgetUpdate clears the singletons between runs, so restart acts like a
 * new process that reads its versions from the patch and finds no forced update left.
 */
package com.valrovan.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valrovan.activity.CompatUpdateDialogActivity;
import com.valrovan.fix.LnPatchContext;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.logic.AppCompatUpdateManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Job 6: the compat update that init starts; a forced update blocks login until it is in place. */
public class ValroVanSdkUpdateTest extends SdkTestBase {

    @Test
    public void forcedPatchBlocksLoginUntilLoadedAndTheRestartedGameRunsWithIt() throws Exception {
        server.fusion.update = true;
        server.fusion.openLogin = false;
        server.fusion.openPay = false;
        final byte[] patch = zip("assets/ln_version.properties", "ln_ver_game=9.9\n");
        // The patch version is the lowercase MD5 of the zip bytes, zero-padded to 32 hex digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(patch)));
        server.fusionUpdate.offer("1", "1", "0", "", "", patch);
        // The latch keeps the package download waiting for up to 10 seconds, so the update stays
        // in progress while login is tried.
        final CountDownLatch gate = new CountDownLatch(1);
        server.route("/sdk/update/package", request -> {
            gate.await(10, TimeUnit.SECONDS);
            return patch;
        });
        startGame(true);
        init();
        await(() -> AppCompatUpdateManager.getInstance().getState() == AppCompatUpdateManager.STATE_UPDATING);

        sdk.valroVanLogin(game);
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(CompatUpdateDialogActivity.class.getName(), intent.getComponent().getClassName());
        // extra_update_type "1" opens the dialog in its forced form: the confirm button is hidden
        // and only the progress notice shows.
        assertEquals("1", intent.getStringExtra("extra_update_type"));
        Activity progress = Robolectric.buildActivity(CompatUpdateDialogActivity.class, intent).setup().get();
        assertEquals(View.GONE, view(progress, "lnfusion_update_yes_btn").getVisibility());
        assertEquals("Updating, please wait…", ((TextView) view(progress, "lnfusion_update_notice_txt")).getText().toString());
        // Until the download is released, the game still runs on the base version.
        assertEquals("base", LnPatchContext.getVersion());

        gate.countDown();
        await(progress::isFinishing);
        assertEquals(md5, LnPatchContext.getVersion());
        assertEquals("Update installed, the game restarts.", ShadowToast.getTextOfLatestToast());
        // Compared as sets because the init callback and the update check event can arrive in
        // either order.
        assertEquals(new HashSet<String>(Arrays.asList("init",
                "valrovan CheckUpdate checkUpdate {\"is_update\":\"1\",\"is_force\":\"1\"}")), new HashSet<String>(events));

        // the restarted game reads its versions from the patch; the check finds the patch in place
        restart();
        init();
        await(() -> events.size() == 2);
        // After the restart the patch is already in place, so the check reports is_force 0 and
        // login is not blocked.
        assertTrue(events.contains("valrovan CheckUpdate checkUpdate {\"is_update\":\"1\",\"is_force\":\"0\"}"));
        // ln_ver_game now comes from the properties file inside the patch.
        assertEquals("9.9", FusionSdkContext.lnVerGame);
        events.clear();
        sdk.valroVanLogin(game);
        officialSignIn();
        await(() -> events.size() > 0);
        assertTrue(events.get(0), events.get(0).startsWith("login player01 "));
    }

    /** A new process: no SDK, no update state. */
    @After
    public void forgetUpdate() throws Exception {
        // Clearing each class's sInstance through reflection, together with the two stored
        // responses, makes the next start behave like a new process.
        for (Class<?> c : new Class<?>[]{ValroVanSdk.class, AppCompatUpdateManager.class}) {
            Field instance = c.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        FusionSdkContext.initResult = null;
        FusionSdkContext.checkCompatUpdateRsp = null;
    }

    private void restart() throws Exception {
        forgetUpdate();
        events.clear();
        startGame(true);
    }

    private static View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /**
     * Builds a zip in memory with one UTF-8 entry, used as the patch the update server offers.
     */
    private static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes("UTF-8"));
        zip.close();
        return bytes.toByteArray();
    }
}
