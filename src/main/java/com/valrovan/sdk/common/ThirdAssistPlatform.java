/*
 * Declares the contract for an auxiliary platform hook: a tag, setup from a Properties config,
 * login and logout with free-form string arguments, JSON data collection and payment callbacks,
 * exit, and one method for each Activity lifecycle and result event. Only invokeMethod has a body,
 * and it is empty, so implementers must supply every other method.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Intent;

import java.util.Properties;

import org.json.JSONObject;

public abstract class ThirdAssistPlatform {
    /**
     * Key names and event codes offered to implementations; nothing in this class reads them.
     */
    public static final String KEY_ORDERID = "order_id";
    public static final String KEY_SERVERID = "server_id";
    public static final String KEY_ROLEID = "roleid";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_CREATETIME = "roleCreateTime";
    public static final String KEY_EVENT = "event";
    public static final String EVENT_CREATE_ROLE = "1";//创建角色
    public static final String EVENT_LEVEL_UP = "2";//角色升级
    public static final String EVENT_ENTER_SERVER = "3";//进入游戏

    public static final String KEY_EXT = "ext";

    public abstract String getTag();

    public abstract void init(Activity act, Properties configProp);

    public abstract void onLogin(Activity act, String... params);

    public abstract void onLogout(Activity act, String... params);

    public abstract void onCollectData(Activity act, JSONObject data);

    public abstract void onExit(Activity act);

    public abstract void onPay(Activity act, JSONObject data);

    /**
     * The default does nothing, so a subclass overrides it only when it handles named calls.
     */
    public void invokeMethod(Activity act, String methodName, String params) {
    }

    public abstract void onCreate(Activity act);

    public abstract void onStop(Activity act);

    public abstract void onDestroy(Activity act);

    public abstract void onResume(Activity act);

    public abstract void onPause(Activity act);

    public abstract void onStart(Activity act);

    public abstract void onRestart(Activity act);

    public abstract void onNewIntent(Intent intent);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
