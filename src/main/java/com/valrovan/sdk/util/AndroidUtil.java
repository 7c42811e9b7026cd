/*
 * Reads device and app facts and runs process-level actions: finishing and killing the app,
 * opening the system installer, and restarting through the launcher intent. The phone, wifi and
 * ANDROID_ID readers return "" instead of null. The IMEI and IMSI readers also return "" on a
 * SecurityException. The apk md5 is cached in one static field that every caller of getSourceMd5
 * shares.
 */
package com.valrovan.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * Device and app helpers of the fusion and the official layer.
 */
public class AndroidUtil {
    /**
     * Holds the last digest getSourceMd5 computed. It is null until the first call and "" when the
     * apk could not be read, so with useCache a failed read is returned again without a retry.
     */
    private static String sSourceMd5;

    /** Finishes the activity given and ends the process. */
    public static void exitApp(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        // The process is killed whether or not context was an Activity, so code after this call in
        // the caller does not go on.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Opens the system installer for the apk at path. */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context, such as the application context, start the
        // installer activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Starts the app's launcher activity in a new task and ends this process. */
    public static void restartSelf(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK with CLEAR_TASK drops the existing task, so the launcher activity starts
            // afresh. The kill below ends this process even when no launch intent was found.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** "wifi", "mobile", "other" or "none". */
    public static String getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, no active network, and a network that exists but is not
        // connected all give "none".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any type other than wifi and mobile, for example ethernet, gives "other".
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    /** The device id, or "" without READ_PHONE_STATE. */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            // getDeviceId throws SecurityException without the phone-state permission, which the
            // catch turns into "". A null id also becomes "".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The subscriber id, or "" without READ_PHONE_STATE. */
    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getSubscriberId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // Both missing connection info and a null address give "".
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    public static String getDeviceName(Context context) {
        return Build.MODEL;
    }

    public static int getScreenPixWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenPixHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    @SuppressWarnings("deprecation")
    public static String getSerial(Context context) {
        return Build.SERIAL;
    }

    public static String getAndroidApiLevel(Context context) {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getUniqueID(Context context) {
        // ANDROID_ID can be null, for example while settings are unavailable, so null becomes "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAndroidVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /** Emulator heuristic: real phones have a light sensor. */
    public static boolean notHasLightSensorManager(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing SensorManager counts as having no light sensor, so the method returns true.
        return sm == null || sm.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
    }

    public static boolean isHaveSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts. Absent, locked or unknown SIM states give false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** The installed apk's path. */
    public static String getSourceDir(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info.sourceDir;
    }

    /**
     * Hex md5 of the installed apk ("" when it can't be read); with useCache, the first result is
     * kept for later calls.
     */
    public static String getSourceMd5(Context context, boolean useCache) {
        // With useCache false the digest is always recomputed and the cache is overwritten, so a
        // later cached call sees the newest value.
        if (useCache && sSourceMd5 != null) {
            return sSourceMd5;
        }
        String md5 = Md5Util.getMd5(new File(getSourceDir(context)));
        // A read failure is stored as "" rather than null, so the cache check above treats it as a
        // cached result.
        sSourceMd5 = md5 == null ? "" : md5;
        return sSourceMd5;
    }
}
