package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the official server (Constant.Api paths): the paths the SDK calls, answered from the requests received. Part of
 * {@link StandInServer}. Answers are {"code":0,"data":...}, or a code other than 0 with "msg" when refused. Init hands out
 * access tokens; accounts are those a test added; login checks the password and hands out a login
 * token (the access token's session then lists that account's orders); orders are the ones created here, and stay unpaid unless a test calls {@link #markPaid}.
 */
public class OfficialRoutes {

    /** An account: name, password and the id the server gave it. */
    private static final class Account {
        final String name;
        final String password;
        final String unionUid;

        Account(String name, String password, String unionUid) {
            this.name = name;
            this.password = password;
            this.unionUid = unionUid;
        }
    }

    private final Set<String> accessTokens = new HashSet<String>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, Account> loginTokens = new ConcurrentHashMap<String, Account>();
    /** The account last logged in under each access token. */
    private final Map<String, Account> sessions = new ConcurrentHashMap<String, Account>();
    private final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
    /** The pay channels offered: name and pay type. */
    private final List<Map<String, String>> payChannels = new ArrayList<Map<String, String>>();
    /** The fields of the last /V4/role/collect received. */
    public volatile Map<String, String> lastRole;

    OfficialRoutes(StandInServer server) {
        payChannels.add(channel("Card", "card"));
        payChannels.add(channel("Wallet", "wallet"));
        server.route("/v4/app/initialize", request -> {
            if (request.get("appid").isEmpty() || request.get("appsecret").isEmpty()) {
                return refuse(1001, "Unknown app");
            }
            String token = UUID.randomUUID().toString();
            synchronized (accessTokens) {
                accessTokens.add(token);
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("access_token", token);
            return ok(data);
        });
        server.route("/v4/user/login", request -> {
            if (!known(request)) {
                return refuse(1002, "Invalid access token");
            }
            Account account = accounts.get(request.get("uname"));
            if (account == null || !account.password.equals(request.get("upass"))) {
                return refuse(1004, "Wrong account or password");
            }
            return login(request, account);
        });
        server.route("/V4/role/collect", request -> {
            if (!known(request)) {
                return refuse(1002, "Invalid access token");
            }
            lastRole = new LinkedHashMap<String, String>(request.params);
            return ok(null);
        });
        server.route("/V4/order/payment", request -> {
            if (user(request) == null) {
                return refuse(1005, "Not logged in");
            }
            return ok(payChannels);
        });
        server.route("/V4/order/webpay", request -> {
            Account account = user(request);
            if (account == null) {
                return refuse(1005, "Not logged in");
            }
            Map<String, Object> order = new LinkedHashMap<String, Object>();
            String orderId = UUID.randomUUID().toString().replace("-", "");
            order.put("order_id", orderId);
            order.put("cp_order_id", request.get("cp_order_id"));
            order.put("amount", request.get("amount"));
            order.put("paytype", request.get("paytype"));
            order.put("status", "0");
            order.put("union_uid", account.unionUid);
            synchronized (orders) {
                orders.add(order);
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("order_id", orderId);
            data.put("url", server.url() + "/V4/order/page?order_id=" + orderId);
            return ok(data);
        });
        server.route("/V4/order/page", request -> "<html><body>Order " + request.get("order_id") + "</body></html>");
        server.route("/V4/order/lists", request -> {
            Account account = known(request) ? sessions.get(request.get("access_token")) : null;
            if (account == null) {
                return refuse(1005, "Not logged in");
            }
            int page = Math.max(1, Integer.parseInt(request.get("page")));
            int size = Integer.parseInt(request.get("size"));
            List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
            synchronized (orders) {
                for (int i = orders.size() - 1; i >= 0; i--) {
                    if (account.unionUid.equals(orders.get(i).get("union_uid"))) {
                        mine.add(orders.get(i));
                    }
                }
            }
            int from = Math.min((page - 1) * size, mine.size());
            return ok(mine.subList(from, Math.min(from + size, mine.size())));
        });
    }

    /** Adds an account that can log in. */
    public void addAccount(String name, String password) {
        accounts.put(name, new Account(name, password, UUID.randomUUID().toString()));
    }

    /** Marks the order with this order id (the server's or the game's) paid. */
    public void markPaid(String orderId) {
        synchronized (orders) {
            for (Map<String, Object> order : orders) {
                if (orderId.equals(order.get("order_id")) || orderId.equals(order.get("cp_order_id"))) {
                    order.put("status", "1");
                }
            }
        }
    }

    private Object login(StandInServer.Request request, Account account) {
        String token = UUID.randomUUID().toString();
        loginTokens.put(token, account);
        sessions.put(request.get("access_token"), account);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("account", account.name);
        data.put("union_uid", account.unionUid);
        data.put("login_token", token);
        return ok(data);
    }

    private boolean known(StandInServer.Request request) {
        synchronized (accessTokens) {
            return accessTokens.contains(request.get("access_token"));
        }
    }

    private Account user(StandInServer.Request request) {
        return known(request) ? loginTokens.get(request.get("token")) : null;
    }

    private static Map<String, String> channel(String name, String paytype) {
        Map<String, String> channel = new LinkedHashMap<String, String>();
        channel.put("name", name);
        channel.put("paytype", paytype);
        return channel;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("code", 0);
        body.put("data", data);
        return body;
    }

    private static Map<String, Object> refuse(int code, String msg) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("code", code);
        body.put("msg", msg);
        return body;
    }
}
