/*
 * Checks that each NetMsgHandler request builder produces a BaseRequest with the expected API path
 * and the exact parameter map. The test first fills ValroVanContext's static appInfo,
 * initResultBean and currentUser. The builders read from these the app secret, the access token
 * and the login token. Every result goes through check, which compares the path, the common
 * fields, each listed field and the total parameter count. tearDown clears the session statics
 * afterwards.
 */
package com.valrovan.official.oknet;

import static org.junit.Assert.assertEquals;

import com.google.gson.ln.Gson;
import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.BaseRequest;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.InitResultBean;
import com.valrovan.official.vo.UserBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Every builder yields its request, on its path, with the fields it sets. */
@RunWith(RobolectricTestRunner.class)
public class NetMsgHandlerTest {

    @After
    public void tearDown() {
        // initResultBean and currentUser are process-wide statics, so leaving them set would hand
        // later tests a session they never created; appInfo is not reset here.
        ValroVanContext.initResultBean = null;
        ValroVanContext.currentUser = null;
    }

    /** The path, then the fields given (name=value, or a name set to anything), and the common ones. */
    private static void check(BaseRequest request, String path, String... fields) {
        // toParams is called once, so the time value and every listed field are read from the same
        // map.
        Map<String, String> params = request.toParams();
        assertEquals(path, request.getApiUrl());
        assertEquals("key", params.get("appsecret"));
        // Only the form of time is checked, since its value comes from the clock.
        assertEquals(true, params.get("time").matches("\\d+"));
        // The initialize request is the only path checked without access_token, because it is the
        // request that obtains the token.
        if (!path.equals("/v4/app/initialize")) {
            assertEquals("at", params.get("access_token"));
        }
        for (String field : fields) {
            String name = field.split("=", 2)[0];
            // Both sides are built to look like the spec string, so a failure shows the expected
            // and actual pair. For "uname=u1" the actual is "uname=" plus the map's value. For a
            // bare name such as "imei" the actual is "imei" when the key exists and "imei?" when
            // it is missing, so only its presence is checked.
            assertEquals(field, field.contains("=") ? name + "=" + params.get(name) : name + (params.containsKey(name) ? "" : "?"));
        }
        // The count makes each spec list exhaustive: the listed fields plus appsecret and time (2)
        // for initialize, plus access_token as well (3) elsewhere. The login request lists 2
        // fields, so its map must hold exactly 5 entries. Any extra parameter fails, with the map
        // printed as the message.
        assertEquals(params.toString(), fields.length + (path.equals("/v4/app/initialize") ? 2 : 3), params.size());
    }

    @Test
    public void buildersSetTheirFields() {
        // appInfo supplies appid 20086, appsecret "key" and ver "7", which the requests echo.
        AppInfo info = new AppInfo();
        info.setAppId("20086");
        info.setAppSeceret("key");
        info.setAdVer("7");
        ValroVanContext.appInfo = info;
        ValroVanContext.initResultBean = new InitResultBean();
        ValroVanContext.initResultBean.access_token = "at";
        // currentUser is parsed from JSON with only login_token set, and it is the source of
        // token=lt in the payment and order requests.
        ValroVanContext.currentUser = new Gson().fromJson("{\"login_token\":\"lt\"}", UserBean.class);

        // SDK_VERSION is a mutable static, and setting it makes sdkver predictable in the
        // initialize and bug-report requests.
        Constant.SDK_VERSION = "4.0";
        BaseRequest init = NetMsgHandler.createInitRequest(RuntimeEnvironment.getApplication());
        // "udid=" and the like require an empty-string value, since a missing key would print
        // "udid=null". The device fields after them vary with the Robolectric environment, so only
        // their presence is asserted.
        check(init, "/v4/app/initialize", "appid=20086", "device=1", "ver=7", "sdkver=4.0", "udid=", "idfa=", "idfv=",
                "imei", "imsi", "mac", "model", "network", "screen", "serial", "sysname", "uuid", "version", "packagever");
        // The screen value must have the form width*height in digits.
        assertEquals(true, init.toParams().get("screen").matches("\\d+\\*\\d+"));

        // These paths start with /V4 in upper case while the login paths use /v4, and the path
        // comparison is exact.
        check(NetMsgHandler.createAccountRegRequest(null, "u1", "p1"), "/V4/user/register_account", "uname=u1", "upass=p1");
        check(NetMsgHandler.createEmailRegRequest(null, "a@b.c", "p1"), "/V4/user/register_email", "email=a@b.c", "upass=p1");
        check(NetMsgHandler.createMobileRegRequest(null, "139", "c1", "p1"), "/V4/user/register_mobile",
                "mobile=139", "code=c1", "upass=p1");
        check(NetMsgHandler.createSendSmsRequest(null, "139", "2"), "/V4/sms/send", "mobile=139", "type=2");
        check(NetMsgHandler.createForgotPwdRequest(null, "139", "c1", "p2"), "/V4/user/forget",
                "mobile=139", "code=c1", "upass=p2");
        check(NetMsgHandler.createReportBugRequest(null, "t1", "wifi", "boom"), "/V4/report/bug",
                "accident_time=t1", "device=1", "content=boom", "network=wifi", "sdkver=4.0");
        check(NetMsgHandler.createCollectRoleRequest("b", "c", "l", "m", "p", "ri", "rn", "si", "sx", "sw", "t", "v"),
                "/V4/role/collect", "balance=b", "channel=c", "level=l", "mount=m", "partyname=p", "roleid=ri",
                "rolename=rn", "server_id=si", "sex=sx", "sword=sw", "type=t", "vip=v");
        check(NetMsgHandler.createGetOrderListRequest(2, 10), "/V4/order/lists", "page=2", "size=10");
        check(NetMsgHandler.createGetPayChannelRequest(600), "/V4/order/payment", "amount=600", "token=lt");
        // The web and SDK order builders take rolename and roleid in opposite argument order but
        // must produce the same parameters, so one spec array serves both.
        String[] order = {"amount=600", "cp_order_id=o1", "extension=ext", "order_name=Gems", "paytype=card",
                "rolename=Hero", "level=12", "server_no=s3", "type=0", "roleid=r1", "token=lt"};
        check(NetMsgHandler.createWebOrderRequest("o1", "Gems", 600, "card", "s3", "r1", "Hero", "12", "ext"),
                "/V4/order/webpay", order);
        check(NetMsgHandler.createSdkOrderRequest("o1", "Gems", 600, "card", "s3", "Hero", "r1", "12", "ext"),
                "/V4/order/sdkpay", order);
        check(NetMsgHandler.createQueryIsBindRequest("u1"), "/V4/user/isbind", "account=u1");
        // Guest login sends only the common fields, so its map must hold exactly three entries.
        check(NetMsgHandler.createGuestLoginRequest(), "/v4/user/guest");
        check(NetMsgHandler.createLoginRequest("u1", "p1"), "/v4/user/login", "uname=u1", "upass=p1");
        check(NetMsgHandler.createAutoLoginRequest("lt2"), "/v4/user/autologin", "token=lt2");
        // The phone number is sent under info, not mobile.
        check(NetMsgHandler.createBindPhoneNoRequest("139", "c1", "lt"), "/v4/user/bind/mobile",
                "code=c1", "token=lt", "info=139");
    }
}
