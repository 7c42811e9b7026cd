package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the fusion server (/sdk/...): the paths the SDK calls, answered from the requests received. Part of
 * {@link StandInServer}. Every answer is {"code", "msg", "data"}; code 0 is success.
 * <ul>
 * <li>/sdk/app/initialize: for an app a test registered (appid and appsecret), a new access token and the
 * switches and notices set on this object; other apps get code 1001.</li>
 * <li>/sdk/user/login: the info JSON's uid (channel) or account (official) becomes a union uid, the same for the
 * same user on each login, with a new login token it remembers.</li>
 * <li>/sdk/pay/request: a new order echoing the request's amount, goods and ext, with check_pay "0" when the
 * request asks for the default platform (is_lnpay "1") and {@link #checkPay} otherwise.</li>
 * <li>/sdk/user/redirect: an lnSdkUrl:// address becomes a page of this server for the token's user.</li>
 * <li>/sdk/app/logo, /sdk/role/collect, /sdk/user/online: recorded, and answered from the token.</li>
 * </ul>
 * Paths other than init need an access token this server issued (else code 1002). Every request's fields are
 * kept in {@link #received(String)}.
 */
public class FusionRoutes {

    private final StandInServer server;
    private final Map<String, String> apps = new ConcurrentHashMap<String, String>();
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    private final Map<String, String> unionUids = new ConcurrentHashMap<String, String>();
    private final Map<String, String> loginTokens = new ConcurrentHashMap<String, String>();
    private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<String, List<Map<String, String>>>();
    private final AtomicInteger serial = new AtomicInteger(1000);
    /** The orders /sdk/pay/request created, oldest first. */
    public final List<Map<String, Object>> orders = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    /** What init answers. */
    public volatile boolean openLogin = true;
    public volatile boolean openPay = true;
    public volatile String loginNotice = "";
    public volatile String payNotice = "";
    public volatile long alive = 300;
    public volatile boolean update = false;
    /** check_pay of a channel order (is_lnpay "0"): "1" the channel platform pays. */
    public volatile String checkPay = "1";

    FusionRoutes(StandInServer server) {
        this.server = server;
        server.route("/sdk/app/initialize", this::initialize);
        server.route("/sdk/app/logo", r -> ok(r, r.params.containsKey("uuid") ? "" : null));
        server.route("/sdk/role/collect", r -> authed(r, ""));
        server.route("/sdk/user/online", r -> authed(r, ""));
        server.route("/sdk/user/redirect", this::redirect);
        server.route("/sdk/pay/request", this::payRequest);
        server.route("/sdk/user/login", this::login);
    }

    /** Lets init succeed for this app id and key. */
    public void registerApp(String appId, String appKey) {
        apps.put(appId, appKey);
    }

    /** The fields of each request received on path, oldest first. */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<Map<String, String>>(list);
    }

    private void record(StandInServer.Request r) {
        received.computeIfAbsent(r.path, p -> Collections.synchronizedList(new ArrayList<Map<String, String>>()))
                .add(new HashMap<String, String>(r.params));
    }

    private Object initialize(StandInServer.Request r) {
        record(r);
        String key = apps.get(r.get("appid"));
        if (key == null || !key.equals(r.get("appsecret"))) {
            return body(1001, "unknown app " + r.get("appid"), null);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, r.get("appid"));
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("access_token", token);
        data.put("open_login", openLogin);
        data.put("open_pay", openPay);
        data.put("login_notice", loginNotice);
        data.put("pay_notice", payNotice);
        data.put("vertify_key", "vk-" + r.get("appid"));
        data.put("vertify", true);
        data.put("h5_url", server.url() + "/h5/" + r.get("appid"));
        data.put("update", update);
        data.put("alive", alive);
        return body(0, "", data);
    }

    private Object login(StandInServer.Request r) {
        record(r);
        if (!tokens.containsKey(r.get("access_token"))) {
            return body(1002, "bad access token", null);
        }
        JsonObject info = JsonParser.parseString(r.get("info").isEmpty() ? "{}" : r.get("info")).getAsJsonObject();
        String user = info.has("uid") ? "channel:" + info.get("uid").getAsString()
                : info.has("account") ? "official:" + info.get("account").getAsString() : null;
        if (user == null) {
            return body(1003, "no user in info", null);
        }
        String unionUid = unionUids.computeIfAbsent(user, u -> String.valueOf(serial.incrementAndGet()));
        String loginToken = UUID.randomUUID().toString();
        loginTokens.put(loginToken, unionUid);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("union_uid", unionUid);
        data.put("account", user.substring(user.indexOf(':') + 1));
        data.put("login_token", loginToken);
        return body(0, "", data);
    }

    private Object payRequest(StandInServer.Request r) {
        record(r);
        if (!tokens.containsKey(r.get("access_token"))) {
            return body(1002, "bad access token", null);
        }
        Map<String, Object> config = new HashMap<String, Object>();
        config.put("ext", "sku_" + r.get("amount"));
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("order_id", "F" + serial.incrementAndGet());
        data.put("check_pay", "1".equals(r.get("is_lnpay")) ? "0" : checkPay);
        data.put("order_name", r.get("order_name"));
        data.put("gold", r.get("amount"));
        data.put("ext", r.get("ext"));
        data.put("pay_notice", payNotice);
        data.put("notify_url", server.url() + "/sdk/pay/notify");
        data.put("ratio", "10");
        data.put("unit", "coin");
        data.put("config", config);
        orders.add(data);
        return body(0, "", data);
    }

    private Object redirect(StandInServer.Request r) {
        record(r);
        if (!tokens.containsKey(r.get("access_token"))) {
            return body(1002, "bad access token", null);
        }
        String url = r.get("url");
        if (url.startsWith("lnSdkUrl://")) {
            url = server.url() + "/" + url.substring("lnSdkUrl://".length()) + "?access_token=" + r.get("access_token");
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("url", url);
        return body(0, "", data);
    }

    private Object ok(StandInServer.Request r, Object data) {
        record(r);
        return data == null ? body(1004, "no device", null) : body(0, "", data);
    }

    private Object authed(StandInServer.Request r, Object data) {
        record(r);
        return tokens.containsKey(r.get("access_token")) ? body(0, "", data) : body(1002, "bad access token", null);
    }

    private static Map<String, Object> body(int code, String msg, Object data) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
        return body;
    }
}
