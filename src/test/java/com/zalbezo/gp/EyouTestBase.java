package com.zalbezo.gp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.utils.MResource;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** What the Eyou tests share: the stand-in Eyou server on its port, a login listener, waits on the main looper, static resets. */
public abstract class EyouTestBase {
    protected StandInServer server;
    protected Activity activity;
    /** What the game's login listener heard last: "ok:<uid>" or "failed:<code>"; null when nothing. */
    protected String result;

    protected final OnLoginListener loginListener = new OnLoginListener() {
        @Override
        public void onLoginSuccessful(String account) {
            result = "ok:" + account;
        }

        @Override
        public void onLoginFailed(String error) {
            result = "failed:" + error;
        }
    };

    @Before
    public void startServer() throws Exception {
        // Every test uses fixed port 18960; stopSdkAndServer frees it after each test.
        server = StandInServer.start(18960);
    }

    @After
    public void stopSdkAndServer() throws Exception {
        // onDestroy runs while the server is still up, before it is stopped.
        EyouSDK.getInstance().onDestroy();
        server.stop();
    }

    /** Runs the main looper until done holds, five seconds at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 100 passes of 50 ms give five seconds at most; the condition is checked before each
        // sleep, so a condition already met returns at once.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The condition is checked once more so that one met on the last pass still succeeds.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs the main looper for 300 ms, for replies nothing can be waited on for. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 6; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A new process: these static fields are back at their start (null, or 0 for a time). */
    public static void clearStatic(Class<?> c, String... fields) throws Exception {
        for (String name : fields) {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            // A long field gets 0L because a primitive field cannot be set to null; any other
            // primitive type would make set throw.
            f.set(null, f.getType() == long.class ? (Object) 0L : null);
        }
    }

    protected int id(String name) {
        return MResource.getIdByName(activity, "id", name);
    }

    protected String text(String name) {
        return activity.getString(MResource.getIdByName(activity, "string", name));
    }
}
