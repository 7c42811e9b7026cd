/*
 * Tests AppCompatUpdateManager's in-app update flow against a local StandInServer. The server
 * offers a full package, a diff against the installed apk or a browser download, and serve()
 * controls when and with what /sdk/update/package answers. The manager starts
 * CompatUpdateDialogActivity with a dialog type extra (confirm, update, install). dialog() takes
 * the next started intent and builds that activity so the test can read and click it. restart()
 * clears the manager singleton and the stored check answer before and after each test. Waits poll
 * the main looper, since downloads run on other threads.
 */
package com.valrovan.sdk.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.ln.Gson;
import com.valrovan.activity.CompatUpdateDialogActivity;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.HostList;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.vo.InitResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.sigpipe.jbsdiff.Diff;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppCompatUpdateManagerTest {
    private StandInServer server;
    private Application app;
    private Activity game;
    /**
     * Holds the Range header of each package request in arrival order; it is written from server
     * threads, hence synchronized.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        // Points the SDK's host key at this server, so the update check and package download reach
        // it.
        HostList.HOSTS.put(FusionSdkContext.host, Collections.singletonList(new HostList.Host(server.url(), 15, "")));
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        FusionSdkContext.initContext = game;
        ResourcesUtil.getInstance(app);
        // An init answer with an access token and update set to true is put in FusionSdkContext
        // before each test.
        FusionSdkContext.initResult = new Gson().fromJson("{\"access_token\":\"t\",\"update\":true}", InitResult.class);
        restart();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        restart();
        FusionSdkContext.initResult = null;
    }

    @Test
    public void forcedFullUpdateConfirmProgressInstall() throws Exception {
        // bytes seeds Random with the length, so a given size always yields the same content and
        // md5.
        byte[] apk = bytes(200000);
        server.fusionUpdate.offer("3", "1", "1", "<b>v2</b>", "fixes", apk);
        // The package route answers 404 at first, so the first download fails and the retry path
        // can be checked.
        server.route("/sdk/update/package", request -> new StandInServer.Reply(404, "gone"));
        manager().checkUpdate(game);
        CompatUpdateDialogActivity confirm = dialog("confirm");
        // no package downloaded before: nothing to check yet
        assertEquals(AppCompatUpdateManager.STATE_CONFIRM, manager().getState());
        // The title arrives as HTML and is shown as plain text, so the <b> tags do not appear.
        assertEquals("v2", text(confirm, "lnfusion_update_title_txt"));
        assertEquals("fixes", text(confirm, "lnfusion_update_content_txt"));
        assertEquals("Exit game", text(confirm, "lnfusion_update_no_btn"));
        // Back is ignored on this forced update's confirm screen; "Exit game" is the way out.
        confirm.onBackPressed();
        assertFalse(confirm.isFinishing());

        view(confirm, "lnfusion_update_yes_btn").performClick();
        CompatUpdateDialogActivity progress = dialog("update");
        // Confirming starts the download, which ends in STATE_DOWNLOAD_FAIL against the 404 route
        // and shows the network notice.
        await(() -> manager().getState() == AppCompatUpdateManager.STATE_DOWNLOAD_FAIL);
        assertEquals("Download failed, please check the network.", text(progress, "lnfusion_update_notice_txt"));

        // serve replaces the route, and its gate holds the response so the in-progress view can be
        // checked before data arrives.
        CountDownLatch gate = serve(apk);
        view(progress, "lnfusion_update_yes_btn").performClick();
        ShadowLooper.idleMainLooper();
        // While the download is held, the progress bar shows and the failure notice is hidden.
        assertEquals(View.VISIBLE, view(progress, "lnfusion_update_progressbar").getVisibility());
        assertEquals(View.GONE, view(progress, "lnfusion_update_notice_txt").getVisibility());
        gate.countDown();
        CompatUpdateDialogActivity install = dialog("install");
        // At completion the bar stands at 1000, its maximum, shown as 100%, and the update dialog
        // finishes as the install dialog starts.
        assertEquals(1000, ((ProgressBar) view(progress, "lnfusion_update_progressbar")).getProgress());
        assertEquals("100%", text(progress, "lnfusion_update_progress_txt"));
        assertTrue(progress.isFinishing());
        assertEquals("Install", text(install, "lnfusion_update_yes_btn"));
        view(install, "lnfusion_update_yes_btn").performClick();
        // The install intent carries the apk MIME type, and the file it points at must hold
        // exactly the served bytes.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
        // login stays blocked: the install dialog again
        assertFalse(manager().checkState(game));
        dialog("install");
    }

    @Test
    public void resumesFromBreakpointChecksMd5AndRetries() throws Exception {
        // Fakes an earlier download named after the package md5: .source holds the first 50000
        // bytes with byte 0 flipped, and .downloading holds the breakpoint 50000 as an 8-byte
        // big-endian long, ByteBuffer's default order.
        byte[] apk = bytes(100000);
        String md5 = md5(apk);
        File dir = new File(app.getExternalFilesDir(null), "valrovan/update");
        dir.mkdirs();
        byte[] part = Arrays.copyOf(apk, 50000);
        part[0] ^= 1;
        write(new File(dir, md5 + ".source"), part);
        write(new File(dir, md5 + ".downloading"), ByteBuffer.allocate(8).putLong(50000).array());
        server.fusionUpdate.offer("3", "1", "0", "", "", apk);
        serve(apk).countDown();
        manager().checkUpdate(game);
        await(() -> ranges.size() == 1 && manager().getState() == AppCompatUpdateManager.STATE_MD5_FAIL);
        // the part before the breakpoint (less 10 KB) is kept: the damaged byte fails the md5
        assertEquals("bytes=39760-", ranges.get(0));
        // A file that fails the md5 check is deleted, so the retry has no damaged part to keep.
        assertFalse(new File(dir, md5 + ".source").exists());

        // checkState returns false while the update is pending and reopens the update dialog with
        // the damaged-file notice.
        assertFalse(manager().checkState(game));
        CompatUpdateDialogActivity progress = dialog("update");
        assertEquals("The downloaded file is damaged.", text(progress, "lnfusion_update_notice_txt"));
        // a breakpoint under the 10 KB lag resumes from the start
        write(new File(dir, md5 + ".downloading"), ByteBuffer.allocate(8).putLong(5000).array());
        view(progress, "lnfusion_update_yes_btn").performClick();
        CompatUpdateDialogActivity install = dialog("install");
        // 5000 minus 10240 is below zero, so the retry asks for the whole file.
        assertEquals("bytes=0-", ranges.get(1));
        // The finished package is named <md5>.apk, and its path reaches the install dialog as
        // extra_path.
        assertEquals(new File(dir, md5 + ".apk").getAbsolutePath(), install.getIntent().getStringExtra("extra_path"));
        assertArrayEquals(apk, Files.readAllBytes(new File(dir, md5 + ".apk").toPath()));
    }

    @Test
    public void downloadsWhenTheBreakpointRecordCannotBeOpened() throws Exception {
        byte[] apk = bytes(30000);
        // A directory stands where the .downloading record goes, so it cannot be opened as a file;
        // the download must still complete.
        new File(app.getExternalFilesDir(null), "valrovan/update/" + md5(apk) + ".downloading").mkdirs();
        server.fusionUpdate.offer("3", "1", "0", "", "", apk);
        serve(apk).countDown();
        manager().checkUpdate(game);
        await(() -> manager().getState() == AppCompatUpdateManager.STATE_COMPLATE);
    }

    @Test
    public void diffAppliedToInstalledApk() throws Exception {
        // The apk Robolectric reports as installed is the base the diff is applied to.
        byte[] installed = Files.readAllBytes(new File(AndroidUtil.getSourceDir(app)).toPath());
        // The new apk is the installed one plus 5000 zero bytes with one byte flipped in the
        // middle, so the diff is small but not empty.
        byte[] newApk = Arrays.copyOf(installed, installed.length + 5000);
        newApk[installed.length / 2] ^= 1;
        server.fusionUpdate.offerDiff("1", "1", "", "", installed, newApk);
        ByteArrayOutputStream diff = new ByteArrayOutputStream();
        // The patch is made in jbsdiff's bsdiff format and served as the package body.
        Diff.diff(installed, newApk, diff);
        CountDownLatch gate = serve(diff.toByteArray());
        manager().checkUpdate(game);
        // The download is held at the gate, so the state stays UPDATING while the dialog is
        // checked.
        await(() -> manager().getState() == AppCompatUpdateManager.STATE_UPDATING);
        assertFalse(manager().checkState(game));
        CompatUpdateDialogActivity progress = dialog("update");
        // During a diff update the yes button offers the full package instead.
        assertEquals("Download full package", text(progress, "lnfusion_update_yes_btn"));
        assertEquals("Exit game", text(progress, "lnfusion_update_no_btn"));
        gate.countDown();
        CompatUpdateDialogActivity install = dialog("install");
        view(install, "lnfusion_update_yes_btn").performClick();
        Intent installer = shadowOf(app).getNextStartedActivity();
        // The installer receives the patched result, equal byte for byte to newApk.
        assertArrayEquals(newApk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
    }

    @Test
    public void browserUpdateOpensPageAndCanBeDeclined() throws Exception {
        byte[] apk = bytes(1000);
        // This offer sends the user to a browser, and its confirm screen can be dismissed with
        // Cancel.
        server.fusionUpdate.offer("4", "0", "1", "", "", apk);
        manager().checkUpdate(game);
        CompatUpdateDialogActivity confirm = dialog("confirm");
        assertEquals("Cancel", text(confirm, "lnfusion_update_no_btn"));
        view(confirm, "lnfusion_update_yes_btn").performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser is given the package URL keyed by md5, not a downloaded file.
        assertEquals(server.url() + "/sdk/update/package?md5=" + md5(apk), browser.getDataString());
        // Opening the browser leaves the confirm screen open; only "no" finishes it.
        assertFalse(confirm.isFinishing());
        view(confirm, "lnfusion_update_no_btn").performClick();
        assertTrue(confirm.isFinishing());
        // After declining, checkState returns true, so login is no longer blocked.
        assertTrue(manager().checkState(game));
    }

    /** A new process: no update state, no check answer. */
    private void restart() throws Exception {
        // Nulling the private static sInstance means the next manager() call does not return the
        // previous test's manager.
        Field instance = AppCompatUpdateManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The stored check answer is dropped too, so the previous test's response is not reused.
        FusionSdkContext.checkCompatUpdateRsp = null;
    }

    private AppCompatUpdateManager manager() {
        return AppCompatUpdateManager.getInstance();
    }

    /** Serves the package once the gate opens, noting each Range asked for. */
    private CountDownLatch serve(final byte[] bytes) {
        final CountDownLatch gate = new CountDownLatch(1);
        server.route("/sdk/update/package", request -> {
            // The header is recorded before waiting, so a request shows up in ranges even while it
            // is held.
            ranges.add(request.headers.get("range"));
            // Waits at most 10 s; the bytes are returned even if the gate never opens.
            gate.await(10, TimeUnit.SECONDS);
            // The whole array is returned whatever Range was asked.
            return bytes;
        });
        return gate;
    }

    private CompatUpdateDialogActivity dialog(String type) throws Exception {
        // Waits until the manager has started an activity, then consumes that intent so the next
        // call sees the following one.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CompatUpdateDialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra("extra_dialog_type"));
        // Robolectric only records started intents, so the activity is built from the intent by
        // hand for the test to drive.
        return Robolectric.buildActivity(CompatUpdateDialogActivity.class, intent).setup().get();
    }

    private static View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * Fails the test if done still does not hold after about 10 s (500 rounds of 20 ms).
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    private static byte[] bytes(int length) {
        byte[] bytes = new byte[length];
        new Random(length).nextBytes(bytes);
        return bytes;
    }

    private static String md5(byte[] bytes) throws Exception {
        // %032x pads with leading zeros so the md5 is always 32 hex characters, the form used in
        // the file names above.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    private static void write(File file, byte[] bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }
}
