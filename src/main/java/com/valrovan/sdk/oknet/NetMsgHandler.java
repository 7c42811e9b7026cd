/*
 * Static factories that turn SDK state and caller arguments into request objects for the SDK's
 * server endpoints. Each one sets an API path, the app secret from FusionSdkContext and a
 * timestamp string taken from the current clock. Most also copy the access token from
 * FusionSdkContext.initResult, which is dereferenced directly and so must be non-null by the time
 * they run. Numbers are sent as decimal strings. Callers such as PayManager hand the built
 * requests to OkHttpAsyncTask. The activate and init factories gather device details through
 * AndroidUtil and getDeviceOtherInfo, and the update-check factories read version data from
 * PackageManager.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valrovan.fix.LnPatchContext;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.CheckCompatUpdateRequest;
import com.valrovan.sdk.dto.CheckDiffUpdateRequest;
import com.valrovan.sdk.dto.CheckOpenRequest;
import com.valrovan.sdk.dto.CheckUpdateRequest;
import com.valrovan.sdk.dto.CollectRoleRequest;
import com.valrovan.sdk.dto.InitRequest;
import com.valrovan.sdk.dto.OrderRequest;
import com.valrovan.sdk.dto.RediretUrlRequest;
import com.valrovan.sdk.dto.ReportBugRequest;
import com.valrovan.sdk.dto.UploadOnlineRequest;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.StringUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NetMsgHandler {
    @SuppressWarnings("unused")
    private static final String TAG = NetMsgHandler.class.getSimpleName();
    /**
     * Sent as the device field in the activate, init and bug-report requests.
     */
    private static final String ANDROID_DEVICE = "1";

    /**
     * Fills exactly the same fields as createInitRequest and differs only in the API path. A field
     * added to one of them is not sent by the other unless it is added there too.
     */
    public static BaseRequest createActivateRequest(Context context) {
        InitRequest request = new InitRequest();

        request.setApiUrl("/sdk/app/logo");
        request.setAppid(FusionSdkContext.fusionAppId);
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setDevice(ANDROID_DEVICE);
        // idfa, idfv and udid are sent as empty strings by this factory and by createInitRequest.
        request.setIdfa("");
        request.setIdfv("");
        request.setImei(AndroidUtil.getIMEI(context));
        request.setImsi(AndroidUtil.getIMSI(context));
        request.setMac(AndroidUtil.getMacAddress(context));
        request.setModel(AndroidUtil.getDeviceName(context));
        request.setNetwork(AndroidUtil.getNetWorkType(context));
        request.setOther(getDeviceOtherInfo(context));
        // Screen is the pixel width and height joined by an asterisk, so 1080 and 1920 give
        // "1080*1920".
        request.setScreen(AndroidUtil.getScreenPixWidth(context) + "*"
                + AndroidUtil.getScreenPixHeight(context));
        request.setSdkver(Constant.SDK_VERSION);
        request.setSerial(AndroidUtil.getSerial(context));
        request.setSysname(AndroidUtil.getAndroidApiLevel(context));

        JSONObject jsonObj = new JSONObject();
        try {
            // device_type is "emulator" when AndroidUtil.notHasLightSensorManager returns true and
            // "mobile" otherwise. If the put throws, the stack trace is printed and systeminfo
            // goes out as the empty object "{}".
            if (AndroidUtil.notHasLightSensorManager(context)) {
                jsonObj.put("device_type", "emulator");
            } else {
                jsonObj.put("device_type", "mobile");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setSysteminfo(jsonObj.toString());
        // The current time in milliseconds, written as a decimal string.
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setUdid("");
        request.setUuid(AndroidUtil.getUniqueID(context));
        request.setVersion(AndroidUtil.getAndroidVersion(context));

        request.setVer(FusionSdkContext.fusionVer);
        request.setAdver(FusionSdkContext.fusionAdVer);

        // Falls back to lnVerOfficial when lnVerChannel is empty by StringUtils.isEmpty or begins
        // with the text "null", so both "null" and "null_x" fall back. Any other value is sent as
        // it stands.
        request.setChannel_version((StringUtils
                .isEmpty(FusionSdkContext.lnVerChannel) || FusionSdkContext.lnVerChannel
                .startsWith("null")) ? FusionSdkContext.lnVerOfficial : FusionSdkContext.lnVerChannel);

        // The host app's own package name, read from the context passed in.
        request.setPackage_name(context.getPackageName());

        return request;
    }

    /**
     * Builds the same fields as createActivateRequest but targets the initialize path.
     */
    public static BaseRequest createInitRequest(Context context) {
        InitRequest request = new InitRequest();

        request.setApiUrl("/sdk/app/initialize");
        request.setAppid(FusionSdkContext.fusionAppId);
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setDevice(ANDROID_DEVICE);
        request.setIdfa("");
        request.setIdfv("");
        request.setImei(AndroidUtil.getIMEI(context));
        request.setImsi(AndroidUtil.getIMSI(context));
        request.setMac(AndroidUtil.getMacAddress(context));
        request.setModel(AndroidUtil.getDeviceName(context));
        request.setNetwork(AndroidUtil.getNetWorkType(context));
        request.setOther(getDeviceOtherInfo(context));
        request.setScreen(AndroidUtil.getScreenPixWidth(context) + "*"
                + AndroidUtil.getScreenPixHeight(context));
        request.setSdkver(Constant.SDK_VERSION);
        request.setSerial(AndroidUtil.getSerial(context));
        request.setSysname(AndroidUtil.getAndroidApiLevel(context));

        JSONObject jsonObj = new JSONObject();
        try {
            if (AndroidUtil.notHasLightSensorManager(context)) {
                jsonObj.put("device_type", "emulator");
            } else {
                jsonObj.put("device_type", "mobile");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setSysteminfo(jsonObj.toString());
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setUdid("");
        request.setUuid(AndroidUtil.getUniqueID(context));
        request.setVersion(AndroidUtil.getAndroidVersion(context));

        request.setVer(FusionSdkContext.fusionVer);
        request.setAdver(FusionSdkContext.fusionAdVer);

        // Uses the same channel-version fallback as createActivateRequest.
        request.setChannel_version((StringUtils
                .isEmpty(FusionSdkContext.lnVerChannel) || FusionSdkContext.lnVerChannel
                .startsWith("null")) ? FusionSdkContext.lnVerOfficial : FusionSdkContext.lnVerChannel);

        request.setPackage_name(context.getPackageName());

        return request;
    }

    /**
     * The login check and pay check factories build identical CheckOpenRequest bodies; only the
     * API path differs between them.
     */
    public static BaseRequest createLoginCheckRequest() {
        CheckOpenRequest request = new CheckOpenRequest();

        request.setApiUrl("/sdk/user/check");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setTime(String.valueOf(System.currentTimeMillis()));

        return request;
    }

    public static BaseRequest createPayCheckRequest() {
        CheckOpenRequest request = new CheckOpenRequest();

        request.setApiUrl("/sdk/pay/check");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setTime(String.valueOf(System.currentTimeMillis()));

        return request;
    }

    /**
     * seconds and type are converted with String.valueOf, so seconds 90 and type 1 go out as "90"
     * and "1". fusionVer is also attached to this request.
     */
    public static BaseRequest createUploadOnlineRequest(String roleid,
                                                        String serverId, long seconds, int type) {
        UploadOnlineRequest request = new UploadOnlineRequest();

        request.setApiUrl("/sdk/user/online");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setVer(FusionSdkContext.fusionVer);

        request.setRoleid(roleid);
        request.setServer_id(serverId);
        request.setSeconds(String.valueOf(seconds));
        request.setType(String.valueOf(type));

        return request;
    }

    /**
     * Each role field is passed through as the caller's string, unchanged. Only the token, path,
     * secret and timestamp are added here.
     */
    public static BaseRequest createCollectRoleRequest(String balance,
                                                       String channel, String level, String mount, String partyName,
                                                       String roleId, String roleName, String serverId, String sex,
                                                       String sword, String type, String vipLevel) {
        CollectRoleRequest request = new CollectRoleRequest();

        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/role/collect");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setBalance(balance);
        request.setChannel(channel);
        request.setLevel(level);
        request.setMount(mount);
        request.setPartyname(partyName);
        request.setRoleid(roleId);
        request.setRolename(roleName);
        request.setServer_id(serverId);
        request.setSex(sex);
        request.setSword(sword);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setType(type);
        request.setVip(vipLevel);

        return request;
    }

    public static BaseRequest createRedirectUrlRequest(String url) {
        RediretUrlRequest request = new RediretUrlRequest();

        request.setApiUrl("/sdk/user/redirect");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setUrl(url);

        return request;
    }

    /**
     * accident_time carries the moment given by the caller. The time field, by contrast, is
     * stamped from the current clock when the request is built.
     */
    public static BaseRequest createReportBugRequest(Context context,
                                                     String time, String networkType, String errorInfo) {
        ReportBugRequest request = new ReportBugRequest();

        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/report/bug");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAccident_time(time);
        request.setDevice(ANDROID_DEVICE);
        request.setContent(errorInfo);
        request.setNetwork(networkType);
        request.setSdkver(Constant.SDK_VERSION);
        request.setTime(String.valueOf(System.currentTimeMillis()));

        return request;
    }

    /**
     * Sends fusionAdVer as the version field, together with the caller's network type.
     */
    @Deprecated
    public static BaseRequest createAppUpdateCheckRequest(Context context,
                                                          String networkType) {
        CheckUpdateRequest request = new CheckUpdateRequest();

        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/check/update");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setNetwork(networkType);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setVersion(FusionSdkContext.fusionAdVer);

        return request;
    }

    @Deprecated
    public static BaseRequest createAppDiffUpdateCheckRequest(Context context) {
        CheckDiffUpdateRequest request = new CheckDiffUpdateRequest();

        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/check/diff");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setTime(String.valueOf(System.currentTimeMillis()));

        // If the package lookup throws NameNotFoundException, the trace is printed and
        // version_code is left unset, and the request is still returned.
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);

            request.setVersion_code(String.valueOf(pinfo.versionCode));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * Sends every component version held in FusionSdkContext, the patch version from
     * LnPatchContext, the package and patch times, a digest and the installed versionCode, all in
     * one request.
     */
    public static BaseRequest createAppCompatUpdateCheckRequest(Context context, String networkType) {
        CheckCompatUpdateRequest request = new CheckCompatUpdateRequest();

        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/check/compatupdate");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setTime(String.valueOf(System.currentTimeMillis()));

        request.setGame_version(FusionSdkContext.lnVerGame);
        request.setFusion_version(FusionSdkContext.lnVerFusion);
        request.setOfficial_version(FusionSdkContext.lnVerOfficial);
        request.setPush_version(FusionSdkContext.lnVerPush);
        // Unlike the activate and init requests, channel_version here is lnVerChannel as it
        // stands, with no fallback to lnVerOfficial.
        request.setChannel_version(FusionSdkContext.lnVerChannel);
        request.setPatch_version(LnPatchContext.getVersion());

        request.setPackage_time(FusionSdkContext.lnVerPackageTime);
        request.setPatch_time(FusionSdkContext.lnVerPatchTime);

        // The digest from AndroidUtil.getSourceMd5 is lower-cased with the default locale before
        // it is sent. A null result would throw at this call.
        request.setMd5(AndroidUtil.getSourceMd5(context, true).toLowerCase(Locale.getDefault()));

        request.setNetwork(networkType);

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);

            // version is the installed versionCode as a string, so 42 becomes "42". On
            // NameNotFoundException it stays unset.
            request.setVersion(String.valueOf(pinfo.versionCode));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * Returns OrderRequest rather than BaseRequest, and PayManager wraps the result in a
     * BaseRequest array for its task.
     */
    public static OrderRequest createOrderRequest(String amount,
                                                  String ext, String level, String orderId, String goodsName, String roleId,
                                                  String roleName, String serverNo, String channel_adver) {
        OrderRequest request = new OrderRequest();

        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/pay/request");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        // The same amount string fills both amount and total_fee, so "600" appears in both fields.
        request.setAmount(amount);
        request.setExt(ext);

        request.setIs_lnpay("0");
        request.setLevel(level);
        request.setOrder_id(orderId);
        request.setOrder_name(goodsName);
        // roleName goes into role and roleId into roleid. Swapping the two arguments would swap
        // them on the server side.
        request.setRole(roleName);
        request.setServer(serverNo);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setTotal_fee(amount);
        request.setVer(FusionSdkContext.fusionVer);
        request.setRoleid(roleId);

        // adver
        request.setChannel_adver(channel_adver);

        return request;
    }

    /**
     * Sets the same fields as createOrderRequest, except for the flag and the advertiser field,
     * and posts to the same path.
     */
    public static OrderRequest createValroVanOrderRequest(String amount,
                                                       String ext, String level, String orderId, String goodsName, String roleId,
                                                       String roleName, String serverNo) {
        OrderRequest request = new OrderRequest();

        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/pay/request");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAmount(amount);
        request.setExt(ext);

        request.setIs_lnpay("1");
        request.setLevel(level);
        request.setOrder_id(orderId);
        request.setOrder_name(goodsName);
        request.setRole(roleName);
        request.setServer(serverNo);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setTotal_fee(amount);
        request.setVer(FusionSdkContext.fusionVer);
        request.setRoleid(roleId);

        return request;
    }

    /**
     * Packs charge state, SIM presence and battery percentage into one JSON string for the other
     * field. On JSONException the trace is printed and the empty string is returned instead of a
     * JSON object.
     */
    public static String getDeviceOtherInfo(Context context) {
        String deviceStatusInfo = "";
        try {
            JSONObject jsonObj = new JSONObject();

            // isCharge and batteryPercent are whatever values were last stored in
            // FusionSdkContext. Only haveSim is queried from the device at call time.
            jsonObj.put("isCharge", FusionSdkContext.isCharge);
            jsonObj.put("haveSim", AndroidUtil.isHaveSim(context));
            jsonObj.put("batteryPercent", FusionSdkContext.batteryPercent);

            deviceStatusInfo = jsonObj.toString();

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return deviceStatusInfo;
    }
}
