/*
 * Drives the official SDK's Api end to end against a local StandInServer. setUp maps the host key
 * "official-test" to the server, starts a Robolectric activity as the game, and installs a user
 * listener that turns callbacks into strings in events. Helpers init, open dialogs, click views
 * found by resource name, and poll the main looper while server replies arrive on other threads.
 * Each test asserts on the exact event list, toasts and dialogs. tearDown stops the server and
 * clears the ValroVanContext session statics.
 */
package com.valrovan.official.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valrovan.official.common.Constant;
import com.valrovan.official.common.HostList;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.GameRoleBean;
import com.valrovan.official.view.PayWebDialog;
import com.valrovan.official.vo.PayResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** A game on Api against the stand-in official server; events holds what the game heard. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private StandInServer server;
    private Activity game;
    private final Api api = Api.getInstance();
    /**
     * Listener callbacks can come from other threads, so the list is synchronized; its toString is
     * what the tests compare.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        // The key "official-test" is the value init passes to AppInfo.setHost, so requests made
        // under it reach this server.
        HostList.HOSTS.put("official-test", Collections.singletonList(new HostList.Host(server.url(), 5, "")));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        CallbackHelper.setOnUserListener(new CallbackHelper.OnUserListener() {
            public void onLogout() {
                events.add("logout");
            }

            // unionUid and loginToken come from the server, so only their non-emptiness is
            // recorded, as true or false.
            public void onLoginSuccess(String account, String unionUid, String loginToken) {
                events.add("login " + account + " " + !unionUid.isEmpty() + " " + !loginToken.isEmpty());
            }

            public void onLoginFailure(int errorCode, String errorMsg) {
                events.add("loginFailure " + errorCode + " " + errorMsg);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
        ValroVanContext.initResultBean = null;
        ValroVanContext.currentUser = null;
    }

    /**
     * Builds an AppInfo with the given app id and host key, starts initialisation and waits for
     * one event. await(1) returns at once if events already holds an entry, so callers clear
     * events before a second init.
     */
    private void init(String appId, String host) throws Exception {
        AppInfo info = new AppInfo();
        info.setAppId(appId);
        info.setAppSeceret("official-key");
        info.setAdVer("1.0");
        info.setHost(host);
        info.setLanguage("");
        api.valroVanInit(game, info, new CallbackHelper.OnInitListener() {
            public void onSuccess() {
                events.add("init");
            }

            public void onFailure(int errorCode, String errorMsg) {
                events.add("initFailure " + errorCode + " " + errorMsg);
            }
        });
        await(1);
    }

    /** Runs the main looper until events holds n entries (at most 10 s). */
    private void await(int n) throws Exception {
        // 500 rounds of 20 ms give the 10 s limit, and each round drains the main looper so
        // callbacks posted from network threads run. A timeout does not fail here; the caller's
        // assertion on events reports it.
        for (int i = 0; i < 500 && events.size() < n; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // One more drain runs anything posted with or after the callback that ended the wait.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the latest dialog is a PayWebDialog (at most 10 s). */
    private Dialog awaitPage() throws Exception {
        // Returns whatever dialog is latest even on timeout, so the caller's assertions catch a
        // missing page.
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof PayWebDialog); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return ShadowDialog.getLatestDialog();
    }

    private static int id(String name) {
        return com.valrovan.sdk.util.ResourcesUtil.get().getId(name);
    }

    private void click(Dialog dialog, String id) {
        dialog.findViewById(id(id)).performClick();
        // Idling after the click runs anything the click handler posted to the main looper before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private void submitLogin(Dialog login, String account, String psw) {
        ((EditText) login.findViewById(id("ln4_login_accout_edt"))).setText(account);
        ((EditText) login.findViewById(id("ln4_login_psw_edt"))).setText(psw);
        click(login, "ln4_login_submit_btn");
    }

    /**
     * Leaves the test logged in as player_1 with events empty: await(2) waits for the init entry
     * and the login entry, then both are cleared.
     */
    private void login() throws Exception {
        server.official.addAccount("player_1", "secret1");
        init("20086", "official-test");
        api.valroVanLogin(game);
        // The dialog is taken right after valroVanLogin returns, so the login dialog must already
        // be showing by then.
        submitLogin(ShadowDialog.getLatestDialog(), "player_1", "secret1");
        await(2);
        events.clear();
    }

    @Test
    public void initLoadsMessagesAndReportsServerAnswer() throws Exception {
        init("20086", "official-test");
        // Exactly one entry means no failure or extra callback came along with init.
        assertEquals("[init]", events.toString());
        assertNotNull(ValroVanContext.initResultBean.access_token);
        assertEquals("20086", ValroVanContext.appInfo.getAppId());
        // The expected text is the loaded message for a negative amount, so this passes only once
        // init has filled Constant.Message.
        assertEquals("4.0 The amount cannot be negative.", Constant.SDK_VERSION + " " + Constant.Message.PAY_AMOUNT_NEGATIVE);

        // Refused by the server (no app id): its code and message.
        events.clear();
        // With an empty app id the server refuses with code 1001, and its message reaches
        // onFailure unchanged.
        init("", "official-test");
        assertEquals("[initFailure 1001 Unknown app]", events.toString());

        // No server listening on the host.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        HostList.HOSTS.put("official-none", Collections.singletonList(new HostList.Host("http://127.0.0.1:" + port, 2, "")));
        events.clear();
        init("20086", "official-none");
        // A connection failure is reported as code -1 with the HTTP_CONNECT_ERROR text, not a
        // server code.
        assertEquals("[initFailure -1 " + Constant.Message.HTTP_CONNECT_ERROR + "]", events.toString());
    }

    @Test
    public void loginChecksInputThenReportsServerAnswer() throws Exception {
        server.official.addAccount("player_1", "secret1");
        init("20086", "official-test");
        events.clear();
        api.valroVanLogin(game);
        Dialog login = ShadowDialog.getLatestDialog();

        // Malformed input: the message, and nothing sent (the server would refuse such an account).
        String[][] refused = {{"", "secret1", Constant.Message.USER_ACCOUNT_FORMAT},
                {"player_1_with_a_far_too_long_name", "secret1", Constant.Message.USER_ACCOUNT_OVERLONG},
                {"player_1", "123", Constant.Message.USER_PSW_FORMAT},
                {"player_1", "sec ret1", Constant.Message.USER_PSW_INVALID}};
        // Each bad input must be rejected locally with its own toast: an empty account, an
        // over-long account, a short password and a password containing a space.
        for (String[] input : refused) {
            submitLogin(login, input[0], input[1]);
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
        }
        // Gives a reply time to arrive and drains the looper, so an empty list shows no request
        // was sent.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("[]", events.toString());

        // Wrong password: the server's message, shown and reported; the screen stays.
        submitLogin(login, "player_1", "secret2");
        await(1);
        // The server's refusal code 1004 and its message pass through to onLoginFailure and the
        // toast, and the dialog stays open for another try.
        assertEquals("[loginFailure 1004 Wrong account or password]", events.toString());
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());

        events.clear();
        submitLogin(login, "player_1", "secret1");
        await(1);
        // Success reports the account and non-empty ids and closes the dialog. currentUser then
        // holds the login token.
        assertEquals("[login player_1 true true]", events.toString());
        assertFalse(login.isShowing());
        assertNotNull(ValroVanContext.currentUser.getLogin_token());
    }

    @Test
    public void loginAndChargeBeforeInitAnswerNotInitialised() throws Exception {
        // A new process: no texts loaded.
        java.lang.reflect.Field util = com.valrovan.sdk.util.ResourcesUtil.class.getDeclaredField("resourcesUtil");
        util.setAccessible(true);
        util.set(null, null);
        Constant.Message.LOGIN_INIT_FAIL = null;
        Constant.Message.INIT_NOT_INIT = null;
        api.valroVanLogin(game);
        assertEquals("Initialisation failed, so you cannot log in.", ShadowToast.getTextOfLatestToast());
        // A charge before init fails with -102 through the charge listener, while the login
        // failure goes to the user listener, so both land in one list in call order.
        api.valroVanCharge(game, "cp-0", "Gems", 600, "s_3", "Hero", "12", true, "ext", chargeListener());
        assertEquals("[loginFailure -102 Initialisation failed, so you cannot log in., "
                + "payFailure -102 The SDK is not initialised yet.]", events.toString());
    }

    @Test
    public void logoutAndExit() throws Exception {
        login();
        // No wait follows, so logout's callback and exit's onGameExit must both be delivered
        // during the calls; onChannelExit must not fire.
        api.valroVanLogout(game);
        api.ValroVanExit(game, new CallbackHelper.OnExitListener() {
            public void onGameExit() {
                events.add("gameExit");
            }

            public void onChannelExit() {
                events.add("channelExit");
            }
        });
        assertEquals("[logout, gameExit]", events.toString());
        assertEquals(null, ValroVanContext.currentUser);
    }

    @Test
    public void roleDataReachesServer() throws Exception {
        init("20086", "official-test");
        GameRoleBean role = new GameRoleBean();
        role.setRoleid("r1");
        role.setRolename("Hero");
        role.setLevel("12");
        role.setServer_id("s_3");
        role.setVip("2");
        role.setType("3");
        api.setRoleData(game, role);
        // Only the server's record is polled, with no looper draining, because role data gives the
        // game no callback; lastRole stays null until the role request arrives.
        for (int i = 0; i < 500 && server.official.lastRole == null; i++) {
            Thread.sleep(20);
        }
        Map<String, String> sent = server.official.lastRole;
        // The role request carries the access token from the init answer along with the role
        // fields.
        assertEquals("r1 Hero 12 s_3 2 3 " + ValroVanContext.initResultBean.access_token,
                sent.get("roleid") + " " + sent.get("rolename") + " " + sent.get("level") + " " + sent.get("server_id")
                        + " " + sent.get("vip") + " " + sent.get("type") + " " + sent.get("access_token"));
    }

    private CallbackHelper.OnChargeListener chargeListener() {
        return new CallbackHelper.OnChargeListener() {
            public void onSuccess(PayResult payResult) {
                events.add("paid " + payResult.getAmount() + " " + payResult.getPayIdentify());
            }

            public void onFailure(int errorCode, String errorMsg) {
                events.add("payFailure " + errorCode + " " + errorMsg);
            }
        };
    }

    /** Charges, picks the pay channel in row, and returns the page opened. */
    private Dialog chargeAndChoose(String orderId, int row) throws Exception {
        // The dialog from before the charge is kept so the assertion can tell that a new pay
        // dialog opened.
        Dialog before = ShadowDialog.getLatestDialog();
        api.valroVanCharge(game, orderId, "Gems", 600, "s_3", "Hero", "12", true, "ext", chargeListener());
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay != before && pay.isShowing());
        LinearLayout channels = (LinearLayout) pay.findViewById(id("ln4_py_scroll_layout"));
        // Channel rows load from the server after the dialog opens. The wait ends once two rows
        // exist, enough for rows 0 and 1 used by the tests.
        for (int i = 0; i < 500 && channels.getChildCount() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        channels.getChildAt(row).performClick();
        Dialog page = awaitPage();
        assertFalse(pay.isShowing());
        assertTrue(page.isShowing());
        WebView web = (WebView) page.findViewById(id("ln4_webview_webview"));
        // Only the URL prefix is checked, since the order id comes from the server.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "/V4/order/page?order_id="));
        return page;
    }

    @Test
    public void chargeRefusesAmountsThenPaysThroughWebPage() throws Exception {
        login();
        // Negative and zero amounts are refused before any request, each with its own toast and
        // code -101.
        api.valroVanCharge(game, "cp-0", "Gems", -5, "s_3", "Hero", "12", true, "ext", chargeListener());
        assertEquals(Constant.Message.PAY_AMOUNT_NEGATIVE, ShadowToast.getTextOfLatestToast());
        api.valroVanCharge(game, "cp-0", "Gems", 0, "s_3", "Hero", "12", true, "ext", chargeListener());
        assertEquals(Constant.Message.PAY_AMOUNT_INVALID, ShadowToast.getTextOfLatestToast());
        assertEquals("[payFailure -101 " + Constant.Message.PAY_AMOUNT_NEGATIVE + ", payFailure -101 "
                + Constant.Message.PAY_AMOUNT_INVALID + "]", events.toString());

        // Page closed without paying: unpaid.
        events.clear();
        Dialog page = chargeAndChoose("cp-1", 0);
        // Closing the web page settles the order, and an unpaid order ends as failure -104.
        click(page, "ln4_webview_close_ibtn");
        await(1);
        assertEquals("[payFailure -104 The order was not paid.]", events.toString());

        // Paid on the page (the stand-in marks it): success with amount and the channel chosen.
        events.clear();
        // Row 1 is chosen so that the success result shows the channel: its pay identifier must be
        // "wallet".
        page = chargeAndChoose("cp-2", 1);
        // The order is marked paid on the server before the page closes, so the result reported on
        // close is a success.
        server.official.markPaid("cp-2");
        click(page, "ln4_webview_close_ibtn");
        await(1);
        assertEquals("[paid 600 wallet]", events.toString());
    }
}
