/*
 * Builds the request objects for each server endpoint; nothing in this class sends them. Each
 * factory creates one request DTO, sets its relative path from Constant.Api, the app secret from
 * ValroVanContext.appInfo and a send time in epoch milliseconds, adds the endpoint's own fields,
 * and returns it as BaseRequest. All factories except createInitRequest also read
 * ValroVanContext.initResultBean.access_token, so they throw NullPointerException until the init
 * result has been stored. The payment methods additionally read ValroVanContext.currentUser, so
 * they need a logged-in user. Constant.Message.init must run first, or SDK_VERSION goes out as
 * null.
 */
package com.valrovan.official.oknet;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valrovan.official.common.Constant;
import com.valrovan.official.common.Constant.Api;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.AccountRegRequest;
import com.valrovan.official.dto.AutoLoginRequest;
import com.valrovan.official.dto.BaseRequest;
import com.valrovan.official.dto.BindMobileNoRequest;
import com.valrovan.official.dto.CollectRoleRequest;
import com.valrovan.official.dto.EmailRegRequest;
import com.valrovan.official.dto.ForgotPasswordRequest;
import com.valrovan.official.dto.GuestLoginRequest;
import com.valrovan.official.dto.InitializeRequest;
import com.valrovan.official.dto.LoginRequest;
import com.valrovan.official.dto.MobileRegRequest;
import com.valrovan.official.dto.OrderListRequest;
import com.valrovan.official.dto.OrderRequest;
import com.valrovan.official.dto.PayChannelListRequest;
import com.valrovan.official.dto.QueryIsBindMobileRequest;
import com.valrovan.official.dto.ReportBugRequest;
import com.valrovan.official.dto.SendSmsRequest;
import com.valrovan.sdk.util.AndroidUtil;

public class NetMsgHandler {
    private static final String TAG = NetMsgHandler.class.getSimpleName();
    /**
     * Device value placed in the init and bug-report requests.
     */
    private static final String ANDROID_DEVICE = "1";

    /**
     * 初始化
     */
    public static BaseRequest createInitRequest(Context context) {
        // The one request built without an access token; it gathers device and app details through
        // AndroidUtil, so it can run before any init result exists.
        InitializeRequest initializeRequest = new InitializeRequest();
        initializeRequest.setApiUrl(Api.INIT);
        initializeRequest.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
        initializeRequest.setAppid(ValroVanContext.appInfo.getAppId());
        initializeRequest.setDevice(ANDROID_DEVICE);
        initializeRequest.setImei(AndroidUtil.getIMEI(context));
        initializeRequest.setImsi(AndroidUtil.getIMSI(context));
        initializeRequest.setMac(AndroidUtil.getMacAddress(context));
        initializeRequest.setModel(AndroidUtil.getDeviceName(context));
        initializeRequest.setNetwork(AndroidUtil.getNetWorkType(context));
        // Width comes first, e.g. a 1080 by 1920 screen is sent as "1080*1920".
        initializeRequest.setScreen(AndroidUtil.getScreenPixWidth(context) + "*" + AndroidUtil.getScreenPixHeight(context));
        initializeRequest.setSdkver(Constant.SDK_VERSION);
        initializeRequest.setVer(ValroVanContext.appInfo.getAdVer());
        initializeRequest.setSerial(AndroidUtil.getSerial(context));
        initializeRequest.setSysname(AndroidUtil.getAndroidApiLevel(context));
        // Send time as a decimal string of System.currentTimeMillis; every factory here stamps its
        // request the same way at build time.
        initializeRequest.setTime(String.valueOf(System.currentTimeMillis()));
        // The udid, idfa and idfv fields are always sent empty from this code.
        initializeRequest.setUdid("");
        initializeRequest.setIdfa("");
        initializeRequest.setIdfv("");
        initializeRequest.setUuid(AndroidUtil.getUniqueID(context));
        initializeRequest.setVersion(AndroidUtil.getAndroidVersion(context));
        // If the package lookup throws NameNotFoundException, the stack trace is printed,
        // packagever is left unset and the request is still returned.
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            initializeRequest.setPackagever(String.valueOf(pinfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return initializeRequest;
    }

    /**
     * 账号注册
     */
    public static BaseRequest createAccountRegRequest(Context context, String uname, String upsw) {
        // Takes the user name and password exactly as given and adds no checks; the context
        // argument is not read.
        AccountRegRequest accountRegRequest = new AccountRegRequest();
        accountRegRequest.setApiUrl(Api.ACCOUNT_REG);
        accountRegRequest.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
        accountRegRequest.setAccess_token(ValroVanContext.initResultBean.access_token);
        accountRegRequest.setTime(String.valueOf(System.currentTimeMillis()));
        accountRegRequest.setUname(uname);
        accountRegRequest.setUpass(upsw);

        return accountRegRequest;
    }


    /**
     * 邮箱注册
     */
    public static BaseRequest createEmailRegRequest(Context context, String email, String psw) {
        // Email and password go into the request as given; it needs the stored init result for its
        // access token.
        EmailRegRequest emailRegRequest = new EmailRegRequest();
        emailRegRequest.setApiUrl(Api.EMAIL_REG);
        emailRegRequest.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
        emailRegRequest.setAccess_token(ValroVanContext.initResultBean.access_token);
        emailRegRequest.setEmail(email);
        emailRegRequest.setUpass(psw);
        emailRegRequest.setTime(String.valueOf(System.currentTimeMillis()));

        return emailRegRequest;
    }

    /**
     * 手机号注册
     */
    public static BaseRequest createMobileRegRequest(Context context, String phoneNo, String code, String psw) {
        // The phone number, code and password are copied straight into the request with no format
        // checks.
        MobileRegRequest mobileRegRequest = new MobileRegRequest();
        mobileRegRequest.setApiUrl(Api.MOBILE_REG);
        mobileRegRequest.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
        mobileRegRequest.setAccess_token(ValroVanContext.initResultBean.access_token);
        mobileRegRequest.setMobile(phoneNo);
        mobileRegRequest.setCode(code);
        mobileRegRequest.setUpass(psw);
        mobileRegRequest.setTime(String.valueOf(System.currentTimeMillis()));

        return mobileRegRequest;
    }

    /**
     * 发送验证码
     * @param type 验证码类型
     */
    public static BaseRequest createSendSmsRequest(Context context, String phoneNo, String type) {
        // The type string is passed through unchanged; its allowed values are not defined here.
        SendSmsRequest sendSmsRequest = new SendSmsRequest();
        sendSmsRequest.setAccess_token(ValroVanContext.initResultBean.access_token);
        sendSmsRequest.setApiUrl(Api.SEND_SMS);
        sendSmsRequest.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
        sendSmsRequest.setMobile(phoneNo);
        sendSmsRequest.setTime(String.valueOf(System.currentTimeMillis()));
        sendSmsRequest.setType(type);

        return sendSmsRequest;
    }


    /**
     * 找回密码
     */
    public static BaseRequest createForgotPwdRequest(Context context, String phoneNo, String code, String pwd) {
        // Sends the phone number, code and new password together to the forgot-password path; the
        // request is the same shape as mobile registration apart from its path.
        ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest();
        forgotPasswordRequest.setAccess_token(ValroVanContext.initResultBean.access_token);
        forgotPasswordRequest.setApiUrl(Api.FOTGOT_PSW);
        forgotPasswordRequest.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
        forgotPasswordRequest.setMobile(phoneNo);
        forgotPasswordRequest.setCode(code);
        forgotPasswordRequest.setUpass(pwd);
        forgotPasswordRequest.setTime(String.valueOf(System.currentTimeMillis()));

        return forgotPasswordRequest;
    }

    /**
     * 提交bug
     * @param time 异常时间
     * @param networkType 网络类型
     * @param errorInfo 异常信息
     */
    public static BaseRequest createReportBugRequest(Context context, String time, String networkType, String errorInfo) {
        // Two times are sent: accident_time is the caller's string for when the error happened,
        // and time is the moment this request is built. The network type is also caller-supplied,
        // not read from the device here.
        ReportBugRequest reportBugRequest = new ReportBugRequest();
        reportBugRequest.setAccess_token(ValroVanContext.initResultBean.access_token);
        reportBugRequest.setApiUrl(Api.REPORT_BUG);
        reportBugRequest.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
        reportBugRequest.setAccident_time(time);
        reportBugRequest.setDevice(ANDROID_DEVICE);
        reportBugRequest.setContent(errorInfo);
        reportBugRequest.setNetwork(networkType);
        reportBugRequest.setSdkver(Constant.SDK_VERSION);
        reportBugRequest.setTime(String.valueOf(System.currentTimeMillis()));

        return reportBugRequest;
    }

    /**
     * 上传角色信息
     * @param balance 余额
     * @param channel 渠道
     * @param level 角色等级
     * @param partyName 帮派名称
     * @param roleId 角色id
     * @param roleName 角色名称
     * @param serverId 游戏区服id
     * @param sex 角色性别
     * @param vipLevel vip等级
     */
    public static BaseRequest createCollectRoleRequest(String balance, String channel,
                                                       String level, String mount,
                                                       String partyName, String roleId,
                                                       String roleName, String serverId,
                                                       String sex, String sword,
                                                       String type, String vipLevel) {
        // All twelve parameters are Strings copied unchanged, so a caller that swaps two arguments
        // still compiles and sends the wrong fields; check the argument order against the
        // parameter list when changing calls.
        CollectRoleRequest collectRoleRequest = new CollectRoleRequest();
        collectRoleRequest.setAccess_token(ValroVanContext.initResultBean.access_token);
        collectRoleRequest.setApiUrl(Api.COLLECT_ROLE);
        collectRoleRequest.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
        collectRoleRequest.setBalance(balance);
        collectRoleRequest.setChannel(channel);
        collectRoleRequest.setLevel(level);
        collectRoleRequest.setMount(mount);
        collectRoleRequest.setPartyname(partyName);
        collectRoleRequest.setRoleid(roleId);
        collectRoleRequest.setRolename(roleName);
        collectRoleRequest.setServer_id(serverId);
        collectRoleRequest.setSex(sex);
        collectRoleRequest.setSword(sword);
        collectRoleRequest.setTime(String.valueOf(System.currentTimeMillis()));
        collectRoleRequest.setType(type);
        collectRoleRequest.setVip(vipLevel);

        return collectRoleRequest;
    }

    /**
     * 分页获取订单列表
     */
    public static BaseRequest createGetOrderListRequest(int page, int pageSize) {
        // Page and size become decimal strings with no range check, e.g. page 0 and size 20 are
        // sent as "0" and "20".
        OrderListRequest orderListRequest = new OrderListRequest();
        orderListRequest.setAccess_token(ValroVanContext.initResultBean.access_token);
        orderListRequest.setApiUrl(Api.ORDER_LIST);
        orderListRequest.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
        orderListRequest.setPage(String.valueOf(page));
        orderListRequest.setSize(String.valueOf(pageSize));
        orderListRequest.setTime(String.valueOf(System.currentTimeMillis()));

        return orderListRequest;
    }

    /**
     * 获取支付渠道
     * @param money 款项金额
     */
    public static BaseRequest createGetPayChannelRequest(long money) {
        // The long amount is sent as its decimal string, e.g. 600 becomes "600". It also needs
        // ValroVanContext.currentUser to be set, because the login token is read from it.
        PayChannelListRequest payChannelListRequest = new PayChannelListRequest();
        payChannelListRequest.setApiUrl(Api.PAY_CHANNEL_LIST);
        payChannelListRequest.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
        payChannelListRequest.setAccess_token(ValroVanContext.initResultBean.access_token);
        payChannelListRequest.setAmount(String.valueOf(money));
        payChannelListRequest.setTime(String.valueOf(System.currentTimeMillis()));
        payChannelListRequest.setToken(ValroVanContext.currentUser.getLogin_token());

        return payChannelListRequest;
    }

    /**
     * 生成Web支付订单
     * @param orderId 订单ID
     * @param goodName 商品名称
     * @param amount 商品金额
     * @param payIdentify 支付方式
     * @param serverNo 区服id
     * @param roleId 角色id
     * @param roleName 角色名称
     * @param roleLevel 角色等级
     * @param extension 扩展参数
     */
    public static BaseRequest createWebOrderRequest(String orderId, String goodName,
                                                        long amount, String payIdentify,
                                                        String serverNo, String roleId,
                                                        String roleName, String roleLevel, String extension) {
        // Type is always "0" and the login token comes from ValroVanContext.currentUser. The
        // parameter order here is roleId then roleName, while createSdkOrderRequest takes roleName
        // then roleId, so calls cannot be switched between the two without reordering those
        // arguments.
        OrderRequest orderRequest = new OrderRequest();
        orderRequest.setApiUrl(Api.WEB_PAY);
        orderRequest.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
        orderRequest.setAccess_token(ValroVanContext.initResultBean.access_token);
        orderRequest.setAmount(String.valueOf(amount));
        orderRequest.setCp_order_id(orderId);
        orderRequest.setExtension(extension);
        orderRequest.setOrder_name(goodName);
        orderRequest.setPaytype(payIdentify);
        orderRequest.setRolename(roleName);
        orderRequest.setLevel(roleLevel);
        orderRequest.setServer_no(serverNo);
        orderRequest.setTime(String.valueOf(System.currentTimeMillis()));
        orderRequest.setType("0");
        orderRequest.setRoleid(roleId);
        orderRequest.setToken(ValroVanContext.currentUser.getLogin_token());

        return orderRequest;
    }

    /**
     * 生成SDK支付订单
     */
    public static BaseRequest createSdkOrderRequest(String orderId, String goodName,
                                                        long amount, String payIdentify,
                                                        String serverNo, String roleName,
                                                        String roleId, String roleLevel, String extension) {

        // Builds the same fields as createWebOrderRequest, with type "0", but targets the SDK_PAY
        // path; note the roleName, roleId parameter order.
        OrderRequest orderRequest = new OrderRequest();
        orderRequest.setApiUrl(Api.SDK_PAY);
        orderRequest.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
        orderRequest.setAccess_token(ValroVanContext.initResultBean.access_token);
        orderRequest.setAmount(String.valueOf(amount));
        orderRequest.setCp_order_id(orderId);
        orderRequest.setExtension(extension);
        orderRequest.setOrder_name(goodName);
        orderRequest.setPaytype(payIdentify);
        orderRequest.setRolename(roleName);
        orderRequest.setLevel(roleLevel);
        orderRequest.setServer_no(serverNo);
        orderRequest.setTime(String.valueOf(System.currentTimeMillis()));
        orderRequest.setType("0");
        orderRequest.setRoleid(roleId);
        orderRequest.setToken(ValroVanContext.currentUser.getLogin_token());

        return orderRequest;
    }

    /**
     * 查询账号是否绑定手机
     * @param account 账号
     */
    public static BaseRequest createQueryIsBindRequest(String account) {
        // The account string is sent as given, along with the common access token, path, secret
        // and time.
        QueryIsBindMobileRequest queryIsBindMobileRequest = new QueryIsBindMobileRequest();
        queryIsBindMobileRequest.setAccess_token(ValroVanContext.initResultBean.access_token);
        queryIsBindMobileRequest.setAccount(account);
        queryIsBindMobileRequest.setApiUrl(Api.IS_BIND_MOBILE);
        queryIsBindMobileRequest.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
        queryIsBindMobileRequest.setTime(String.valueOf(System.currentTimeMillis()));

        return queryIsBindMobileRequest;
    }

    /**
     * Carries only the common fields shared by every request here: access token, time, path and
     * app secret.
     */
    public static BaseRequest createGuestLoginRequest(){
        GuestLoginRequest request = new GuestLoginRequest();
        request.setAccess_token(ValroVanContext.initResultBean.access_token);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setApiUrl(Api.GUEST_LOGIN);
        request.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
        return request;
    }

    /**
     * 帐号登录
     */
    public static BaseRequest createLoginRequest(String uname, String upsw) {
        // Name and password are sent as given; no token is read from currentUser, since this
        // request is used before a user exists.
        LoginRequest request = new LoginRequest();
        request.setAccess_token(ValroVanContext.initResultBean.access_token);
        request.setApiUrl(Api.LOGIN);
        request.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setUname(uname);
        request.setUpass(upsw);
        return request;
    }

    /**
     * 自动登录
     */
    public static BaseRequest createAutoLoginRequest(String token) {
        // Takes the token as an argument instead of reading it from ValroVanContext.currentUser,
        // so the caller supplies it.
        AutoLoginRequest request = new AutoLoginRequest();
        request.setAccess_token(ValroVanContext.initResultBean.access_token);
        request.setApiUrl(Api.AUTO_LOGIN);
        request.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setToken(token);
        return request;
    }

    /**
     * 绑定电话号码
     */
    public static BaseRequest createBindPhoneNoRequest(String mobile, String code, String token) {
        // The phone number goes into the info field, and the token is the caller's argument rather
        // than one read from currentUser.
        BindMobileNoRequest request = new BindMobileNoRequest();
        request.setAccess_token(ValroVanContext.initResultBean.access_token);
        request.setApiUrl(Api.BIND_PHONE);
        request.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
        request.setCode(code);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setToken(token);
        request.setInfo(mobile);
        request.setCode(code);
        return request;
    }
}
