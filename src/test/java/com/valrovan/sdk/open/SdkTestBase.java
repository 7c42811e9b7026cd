/*
 * Shared setup for tests that drive ValroVanSdk as a game would. A local StandInServer serves the
 * fusion and official APIs under the "cn" and "zh-tw" keys of both HostList classes, and one SDK
 * listener turns callbacks into strings in events. Subclasses call startGame, then init, then the
 * sign-in, pay and notice helpers. These find views by resource name and poll the main looper,
 * since server replies arrive on other threads. reset stops the server and clears the SDK
 * singleton and the FusionSdkContext statics the flows set.
 */
package com.valrovan.sdk.open;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.official.view.PayWebDialog;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.HostList;
import com.valrovan.sdk.common.ThirdAssistPlatform;
import com.valrovan.sdk.common.ThirdAssistPlatformWrapper;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.vo.PayResult;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** A game on ValroVanSdk against the stand-in server; events holds what the game heard. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected StandInServer server;
    protected Activity game;
    protected ValroVanSdk sdk;
    /**
     * Callbacks can come from other threads, so the list is synchronized.
     */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /** A game activity whose apk has no channel files: the non-repackaged build. */
    public static class PlainGameActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            // An AssetManager made through its hidden no-argument constructor has no assets
            // loaded, so the SDK finds no channel files.
            try {
                return AssetManager.class.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                // The reflective failure is wrapped so getAssets keeps its unchecked signature.
                throw new IllegalStateException(e);
            }
        }
    }

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        server.fusion.registerApp("10086", "fusion-eyou-key");
        // Both HostList classes get the same server under each language key, so whichever key the
        // SDK picks reaches it.
        for (String key : new String[]{"cn", "zh-tw"}) {
            HostList.HOSTS.put(key, Collections.singletonList(new HostList.Host(server.url(), 5, "")));
            com.valrovan.official.common.HostList.HOSTS.put(key,
                    Collections.singletonList(new com.valrovan.official.common.HostList.Host(server.url(), 5, "")));
        }
        CallbackHandler.setListener(new CallbackHandler.OnSdkListener() {
            public void onLoginSuccess(String account, String unionUid, String loginToken) {
                // unionUid is recorded as is, the token only as whether it arrived.
                events.add("login " + account + " " + unionUid + " " + (loginToken != null));
            }

            public void onLoginFailure(int errorCode, String errorMsg) {
                events.add("loginFailure " + errorCode);
            }

            public void onLogoutSuccess() {
                events.add("logout");
            }

            // Compat callbacks record sdk, listener, method and the JSON data, so subclasses can
            // match them exactly.
            public void onCompatCallback(String sdk, String listener, String method, JSONObject data) {
                events.add(sdk + " " + listener + " " + method + " " + data);
            }
        });
    }

    @After
    public void reset() throws Exception {
        server.stop();
        // Nulling the private static sInstance keeps the previous test's SDK object from reaching
        // the next test.
        Field instance = ValroVanSdk.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        FusionSdkContext.initResult = null;
        FusionSdkContext.curUserId = null;
        FusionSdkContext.checkCompatUpdateRsp = null;
        // The flag goes back to false so a test that set it does not change payment in the next.
        FusionSdkContext.forceDefaultPlatformPay = false;
    }

    /** Starts the game (repackaged: the shipped eyou assets) and the SDK as a game does. */
    protected void startGame(boolean repackaged) {
        // A plain Activity keeps the test apk's assets; PlainGameActivity hides them.
        game = repackaged ? Robolectric.buildActivity(Activity.class).setup().get()
                : Robolectric.buildActivity(PlainGameActivity.class).setup().get();
        // The lifecycle hooks are called in an activity's order, before any init.
        sdk = ValroVanSdk.getInstance(game);
        sdk.onCreate(game);
        sdk.onStart(game);
        sdk.onResume(game);
    }

    protected CallbackHandler.OnInitListener initListener() {
        return new CallbackHandler.OnInitListener() {
            public void onSuccess() {
                events.add("init");
            }

            public void onFailure(int errorCode, String errorMsg) {
                events.add("initFailure " + errorCode);
            }
        };
    }

    /** Inits and waits for the answer. */
    protected void init() throws Exception {
        AppInfo info = new AppInfo();
        info.setAppId("20086");
        info.setAppSeceret("official-key");
        // The wait below ends at the first event of any kind, so events should be empty when init
        // is called.
        sdk.valroVanInit(game, info, initListener());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return events.size() > 0;
            }
        });
    }

    /** Signs in on the official login dialog showing with an account the official stand-in knows. */
    protected void officialSignIn() throws Exception {
        server.official.addAccount("player01", "secret12");
        // Takes the latest showing dialog, so the caller must have started login first for this to
        // be the official login dialog.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        Resources res = game.getResources();
        ((EditText) dialog.findViewById(res.getIdentifier("ln4_login_accout_edt", "id", game.getPackageName()))).setText("player01");
        ((EditText) dialog.findViewById(res.getIdentifier("ln4_login_psw_edt", "id", game.getPackageName()))).setText("secret12");
        // Returns right after the click; callers wait for the login event themselves.
        dialog.findViewById(res.getIdentifier("ln4_login_submit_btn", "id", game.getPackageName())).performClick();
    }

    /** Signs in on the Eyou login dialog the channel platform opens, as player1 (the Eyou stand-in's account). */
    protected void eyouSignIn() throws Exception {
        // A fixed 600 ms pause stands in place of a condition wait, then the latest dialog is
        // taken as the Eyou login.
        Thread.sleep(600);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Resources res = game.getResources();
        ((EditText) dialog.findViewById(res.getIdentifier("edt_username", "id", game.getPackageName()))).setText("player1");
        ((EditText) dialog.findViewById(res.getIdentifier("edt_psw", "id", game.getPackageName()))).setText("secret12");
        dialog.findViewById(res.getIdentifier("btn_login", "id", game.getPackageName())).performClick();
    }

    /** Pays on the official pay dialog showing: first channel, the stand-in marks the order paid. */
    protected void officialPay(String orderId) throws Exception {
        final Resources res = game.getResources();
        final int rowsId = res.getIdentifier("ln4_py_scroll_layout", "id", game.getPackageName());
        // Waits until the latest dialog has the rows container with at least one channel row
        // loaded.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(rowsId) != null
                && ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(rowsId)).getChildCount() > 0);
        final Dialog pay = ShadowDialog.getLatestDialog();
        ((ViewGroup) pay.findViewById(rowsId)).getChildAt(0).performClick();
        // Choosing a channel must open a PayWebDialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof PayWebDialog);
        // The order is marked paid first, so the page closes on an order the server already
        // records as paid.
        server.official.markPaid(orderId);
        ShadowDialog.getLatestDialog().dismiss();
    }

    protected CallbackHandler.OnChargeListener chargeListener() {
        return new CallbackHandler.OnChargeListener() {
            public void onSuccess(PayResult payResult) {
                events.add("charge " + payResult.getAmount());
            }

            public void onFailure(int errorCode, String errorMsg) {
                events.add("chargeFailure " + errorCode);
            }
        };
    }

    /** An assist platform that records the role and pay data it is given. */
    protected void addAssistProbe() {
        // Registers the probe with AssistSdkManager under tag "probe". Only the role, pay and
        // permission callbacks record anything; the others do nothing.
        AssistSdkManager.getInstance(game).setWrapper("probe", new ThirdAssistPlatformWrapper(new ThirdAssistPlatform() {
            public String getTag() { return "probe"; }
            public void init(Activity act, Properties configProp) { }
            public void onLogin(Activity act, String... params) { }
            public void onLogout(Activity act, String... params) { }
            public void onCollectData(Activity act, JSONObject data) { events.add("assist role " + data); }
            public void onExit(Activity act) { }
            public void onPay(Activity act, JSONObject data) { events.add("assist pay " + data); }
            public void onCreate(Activity act) { }
            public void onStop(Activity act) { }
            public void onDestroy(Activity act) { }
            public void onResume(Activity act) { }
            public void onPause(Activity act) { }
            public void onStart(Activity act) { }
            public void onRestart(Activity act) { }
            public void onNewIntent(Intent intent) { }
            public void onActivityResult(int requestCode, int resultCode, Intent data) { }
            // Permission results record only the request code.
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                events.add("assist permission " + requestCode);
            }
        }));
    }

    /** Confirms the notice the SDK started, returning its text. */
    protected String confirmNotice() throws Exception {
        // Waits for the notice activity's intent and builds the activity from it, since
        // Robolectric only records started activities.
        Activity notice = Robolectric.buildActivity(FusionNoticeDialogActivity.class,
                awaitStarted(FusionNoticeDialogActivity.class)).setup().get();
        Resources res = notice.getResources();
        String text = ((TextView) notice.findViewById(res.getIdentifier("ln_fusion_notice_content_txt", "id", notice.getPackageName())))
                .getText().toString();
        // OK is clicked after the text is read.
        notice.findViewById(res.getIdentifier("ln_fusion_notice_ok_btn", "id", notice.getPackageName())).performClick();
        return text;
    }

    /** The first activity of this class the game started since the last look (others are passed over), or null. */
    protected Intent started(Class<?> activity) {
        Intent intent;
        // Started intents are consumed one by one, and those of other classes are dropped, so a
        // later call cannot find them.
        while ((intent = shadowOf(game).getNextStartedActivity()) != null) {
            // Intents without a component are skipped.
            if (intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    protected Intent awaitStarted(final Class<?> activity) throws Exception {
        final Intent[] found = new Intent[1];
        // The match is stored in found, since a lambda cannot assign a local variable.
        await(() -> (found[0] = started(activity)) != null);
        return found[0];
    }

    protected static GameRoleBean role(String type) {
        // Fixed id, name, level and server, with only the type set per test.
        GameRoleBean role = new GameRoleBean();
        role.setType(type);
        role.setRoleid("r1");
        role.setRolename("Hero");
        role.setLevel("12");
        role.setServer_id("s_3");
        return role;
    }

    /** Runs the main looper until done holds (at most 10 s). */
    protected static void await(Callable<Boolean> done) throws Exception {
        // A timeout does not fail here; callers check events afterwards.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // One more drain runs work posted with or after the event that ended the wait.
        ShadowLooper.idleMainLooper();
    }
}
