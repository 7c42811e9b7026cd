package standin;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.android.vending.billing.StandInBillingService;

/**
 * Stand-in for the Eyou server (SdkConfig paths): the paths the SDK calls, answered from the requests received. Part of
 * {@link StandInServer}. Answers are {"status","code","message","data"}: status "1" with code "100" on success, status
 * "0" with the error code otherwise (101 bad user name, 103 bad password, 201 not registered, 202 wrong password, 401
 * account exists, 404 unknown order, 403 bad purchase signature, 409 order already credited, 466 account blacklisted).
 * Accounts are the ones registered here (by name, Google e-mail or Facebook id); the game settings, the payment locks,
 * the share event and the blacklist are set by a test. The Google pay callback decrypts order_info with the key the SDK
 * encrypts it with (AES, the protocol between the two) and checks the purchase signature against the stand-in billing's public key.
 */
public class EyouRoutes {

    /** An account: id, name and password (empty for Google/Facebook accounts). */
    private static final class Account {
        final String uid;
        final String name;
        final String password;

        Account(String uid, String name, String password) {
            this.uid = uid;
            this.name = name;
            this.password = password;
        }
    }

    private static final byte[] AES_KEY = "eyouSdkAesKey16b".getBytes(StandardCharsets.UTF_8);
    private static final byte[] AES_IV = "eyouSdkAesIv16by".getBytes(StandardCharsets.UTF_8);

    private final AtomicInteger nextUid = new AtomicInteger(10001);
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, Account> byUid = new ConcurrentHashMap<String, Account>();
    private final Map<String, Account> google = new ConcurrentHashMap<String, Account>();
    private final Map<String, Account> facebook = new ConcurrentHashMap<String, Account>();
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<String, Map<String, String>>();
    private final Set<String> giftsSent = ConcurrentHashMap.newKeySet();

    /** Game settings the init reply hands out (isShowFloat, isShowContact, ip, localc, isLoginBtn, googleloginflag). */
    public final Map<String, String> settings = new ConcurrentHashMap<String, String>();
    /** Service flags for a role (isShowFb, isMorePay, isFacebookEffect, hasLineFive). */
    public final Map<String, String> serviceFlags = new ConcurrentHashMap<String, String>();
    /** Payment locks: account id → time locked ("yyyy-MM-dd HH:mm"). */
    public final Map<String, String> locks = new ConcurrentHashMap<String, String>();
    /** Account ids refused credit. */
    public final Set<String> blacklist = ConcurrentHashMap.newKeySet();
    /** The running share event (id, title, atitle, comtent, sharelink, sharepic, sharelogo, iso, shareExplain); empty: none. */
    public final Map<String, String> shareEvent = new ConcurrentHashMap<String, String>();
    /** The fields of the last Facebook profile and role received. */
    public volatile Map<String, String> lastFacebookUser;
    public volatile Map<String, String> lastRole;

    EyouRoutes(StandInServer server) {
        settings.put("isShowFloat", "0");
        settings.put("isShowContact", "0");
        settings.put("ip", "0");
        settings.put("localc", "0");
        settings.put("isLoginBtn", "1");
        settings.put("googleloginflag", "0");
        serviceFlags.put("isShowFb", "0");
        serviceFlags.put("isMorePay", "0");
        serviceFlags.put("isFacebookEffect", "0");
        serviceFlags.put("hasLineFive", "0");
        server.route("/eyou/sdk/init", request -> {
            if (request.get("Client_id").isEmpty()) {
                return refuse("102", "Unknown game");
            }
            return ok(new LinkedHashMap<String, String>(settings));
        });
        server.route("/eyou/user/register", request -> {
            String name = request.get("username");
            String password = request.get("password");
            if (!name.matches("[A-Za-z0-9_@.\\-]{4,40}")) {
                return refuse("101", "Invalid user name");
            }
            if (!password.matches("\\S{6,32}")) {
                return refuse("103", "Invalid password");
            }
            Account account = new Account(String.valueOf(nextUid.getAndIncrement()), name, password);
            if (accounts.putIfAbsent(name, account) != null) {
                return refuse("401", "Account exists");
            }
            byUid.put(account.uid, account);
            return ok(user(account, "1"));
        });
        server.route("/eyou/user/login", request -> {
            Account account = accounts.get(request.get("username"));
            if (account == null) {
                return refuse("201", "User not registered");
            }
            if (!account.password.equals(request.get("password"))) {
                return refuse("202", "Wrong password");
            }
            return ok(user(account, "0"));
        });
        server.route("/eyou/user/google", request -> thirdParty(google, request.get("email")));
        server.route("/eyou/user/facebook", request -> request.get("access_token").isEmpty()
                ? refuse("401", "No Facebook token") : thirdParty(facebook, request.get("fb_id")));
        server.route("/eyou/user/facebookinfo", request -> {
            lastFacebookUser = new LinkedHashMap<String, String>(request.params);
            return ok(null);
        });
        server.route("/eyou/user/account", request -> {
            Account account = byUid.get(request.get("uid"));
            if (account == null) {
                return refuse("201", "User not registered");
            }
            Map<String, String> data = new LinkedHashMap<String, String>();
            data.put("cpid", request.get("Client_id"));
            data.put("appid", request.get("Client_id"));
            data.put("uid", account.uid);
            data.put("username", account.name);
            return ok(data);
        });
        server.route("/eyou/user/role", request -> {
            if (!byUid.containsKey(request.get("uid"))) {
                return refuse("201", "User not registered");
            }
            lastRole = new LinkedHashMap<String, String>(request.params);
            return ok(lock(request.get("uid"), new LinkedHashMap<String, String>()));
        });
        server.route("/eyou/game/serviceinfo", request -> {
            if (!byUid.containsKey(request.get("uid"))) {
                return refuse("201", "User not registered");
            }
            return ok(new LinkedHashMap<String, String>(serviceFlags));
        });
        server.route("/eyou/im/token", request -> {
            if (!byUid.containsKey(request.get("uid"))) {
                return refuse("201", "User not registered");
            }
            Map<String, String> data = new LinkedHashMap<String, String>();
            data.put("token", UUID.randomUUID().toString());
            return ok(data);
        });
        server.route("/eyou/pay/order", request -> {
            if (!byUid.containsKey(request.get("uid"))) {
                return refuse("201", "User not registered");
            }
            if (request.get("sku").isEmpty() || request.get("amount").isEmpty()) {
                return refuse("102", "Missing sku or amount");
            }
            Map<String, String> order = new LinkedHashMap<String, String>();
            order.put("ey_order_id", "EY" + UUID.randomUUID().toString().replace("-", ""));
            order.put("cp_order_id", request.get("cp_order_id"));
            order.put("sku", request.get("sku"));
            order.put("amount", request.get("amount"));
            order.put("uid", request.get("uid"));
            order.put("paid", "0");
            orders.put(order.get("ey_order_id"), order);
            Map<String, String> data = new LinkedHashMap<String, String>(order);
            data.remove("uid");
            data.remove("paid");
            return ok(data);
        });
        server.route("/eyou/pay/google", request -> {
            Map<String, String> info = form(decrypt(request.get("order_info")));
            Map<String, String> order = orders.get(info.getOrDefault("ey_order_id", ""));
            if (order == null || !order.get("uid").equals(info.get("Lnid")) || !order.get("sku").equals(info.get("Sku"))) {
                return refuse("404", "Unknown order");
            }
            if (!verify(info.getOrDefault("OriginalJson", ""), info.getOrDefault("signture", ""))) {
                return refuse("403", "Bad purchase signature");
            }
            if (blacklist.contains(order.get("uid"))) {
                return refuse("466", "Account blacklisted");
            }
            synchronized (order) {
                if ("1".equals(order.get("paid"))) {
                    return refuse("409", "Order already credited");
                }
                order.put("paid", "1");
            }
            return ok(null);
        });
        server.route("/eyou/share", request -> {
            if (request.get("Client_id").isEmpty() || request.get("uid").isEmpty()) {
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("Status", "0");
                reply.put("Code", "Missing game or user");
                return reply;
            }
            if (shareEvent.isEmpty()) {
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("Status", "1");
                return reply;
            }
            String gift = request.get("uid") + "_" + request.get("roleid") + "_" + shareEvent.get("id");
            if ("1".equals(request.get("sendpack")) && shareEvent.get("id").equals(request.get("shareid"))) {
                giftsSent.add(gift);
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>(shareEvent);
            reply.put("Status", "2");
            reply.put("isend", giftsSent.contains(gift) ? "1" : "0");
            return reply;
        });
    }

    /** Adds an account as if registered earlier; returns its id. */
    public String addAccount(String name, String password) {
        Account account = new Account(String.valueOf(nextUid.getAndIncrement()), name, password);
        accounts.put(name, account);
        byUid.put(account.uid, account);
        return account.uid;
    }

    /** True when the order with this Eyou order id was credited by the Google pay callback. */
    public boolean isCredited(String eyOrderId) {
        Map<String, String> order = orders.get(eyOrderId);
        return order != null && "1".equals(order.get("paid"));
    }

    /** True when the account has received the gift of the share event with this id. */
    public boolean giftSent(String uid, String roleid, String shareId) {
        return giftsSent.contains(uid + "_" + roleid + "_" + shareId);
    }

    private Object thirdParty(Map<String, Account> linked, String key) {
        if (key.isEmpty()) {
            return refuse("401", "No account to bind");
        }
        boolean created = false;
        Account account;
        synchronized (linked) {
            account = linked.get(key);
            if (account == null) {
                account = new Account(String.valueOf(nextUid.getAndIncrement()), key, "");
                linked.put(key, account);
                byUid.put(account.uid, account);
                created = true;
            }
        }
        return ok(user(account, created ? "1" : "0"));
    }

    private Map<String, String> user(Account account, String created) {
        Map<String, String> data = new LinkedHashMap<String, String>();
        data.put("uid", account.uid);
        data.put("username", account.name);
        data.put("result", created);
        return lock(account.uid, data);
    }

    private Map<String, String> lock(String uid, Map<String, String> data) {
        String time = locks.get(uid);
        data.put("lock", time == null ? "0" : "1");
        if (time != null) {
            data.put("locktime", time);
        }
        return data;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("status", "1");
        reply.put("code", "100");
        reply.put("message", "success");
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    private static Map<String, Object> refuse(String code, String message) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("status", "0");
        reply.put("code", code);
        reply.put("message", message);
        return reply;
    }

    private static String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(AES_IV));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** "k=v&k=v" as the SDK joins it (values not encoded; a value may hold '='). */
    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    /** SHA1withRSA signature of the purchase data, checked with the stand-in billing's public key (the app's billing key). */
    private static boolean verify(String data, String signature) throws Exception {
        byte[] der = Base64.getDecoder().decode(StandInBillingService.PUBLIC_KEY);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initVerify(publicKey);
        sig.update(data.getBytes(StandardCharsets.UTF_8));
        try {
            return sig.verify(Base64.getDecoder().decode(signature));
        } catch (IllegalArgumentException | java.security.SignatureException e) {
            return false;
        }
    }
}
