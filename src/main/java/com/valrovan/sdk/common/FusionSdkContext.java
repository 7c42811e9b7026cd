/*
 * Static state shared across the fusion SDK for the process: configuration strings, the init
 * result whose presence means init succeeded, the compat-update answer and a battery tracker.
 * onCreate registers one battery receiver on the application context and onDestroy removes it, so
 * repeated onCreate calls add no second receiver.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.valrovan.sdk.dto.CheckCompatUpdateResponse;
import com.valrovan.sdk.vo.InitResult;

/**
 * Global state of the fusion SDK: the properties read by SdkAgent, the init result with its access
 * token, the logged-in user, the compat-update answer and the battery state sent in "other".
 */
public class FusionSdkContext {
    /**
     * The activity given at init; Constant.Message.init reads resources through it.
     */
    public static Activity initContext;

    /**
     * The default host key; BaseRequest looks it up in HostList.HOSTS and falls back to the
     * default list when it is absent.
     */
    public static String host = "cn";
    public static String language = "";
    public static String channel;
    public static String source;
    public static String fusionAppKey;
    public static String fusionAppId;
    public static String fusionVer;
    public static String fusionAdVer;
    public static String lnVerGame;
    public static String lnVerFusion;
    public static String lnVerOfficial;
    public static String lnVerPush;
    public static String lnVerChannel;
    public static String lnVerPackageTime;
    public static String lnVerPatchTime;
    public static String lnSourceMd5;
    public static String curUserId;

    public static InitResult initResult;
    public static CheckCompatUpdateResponse checkCompatUpdateRsp;

    public static boolean isCharge;
    public static int batteryPercent;
    /** Orders go to the default platform (is_lnpay "1") when set. */
    public static boolean forceDefaultPlatformPay;

    private static BroadcastReceiver sBatteryReceiver;

    /**
     * Init counts as succeeded only while initResult is non-null.
     */
    public static boolean isInitSucc() {
        return initResult != null;
    }

    /** Starts following the battery state. */
    public static void onCreate(Activity activity) {
        // This guard keeps a single registration even when onCreate is called several times.
        if (sBatteryReceiver != null) {
            return;
        }
        sBatteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current state arrives right
                // after registering.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // The level is scaled to a percentage: level 45 of scale 50 gives 90, scale 0
                // gives 0 instead of dividing by zero, and missing extras default to 0 of 100,
                // giving 0.
                batteryPercent = scale > 0 ? level * 100 / scale : 0;
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                // A battery reported full also counts as charging.
                isCharge = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
            }
        };
        activity.getApplicationContext().registerReceiver(sBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static void onDestroy(Activity activity) {
        if (sBatteryReceiver != null) {
            activity.getApplicationContext().unregisterReceiver(sBatteryReceiver);
            // Cleared so that a later onCreate registers again.
            sBatteryReceiver = null;
        }
    }
}
