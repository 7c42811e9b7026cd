/*
 * Keeps one shared helper. init binds an activity and picks which outcomes to report.
 * requestPermissions splits the given permissions into held and missing, then either reports at
 * once or asks the system while storing the callback and the held list. The activity must forward
 * its onRequestPermissionsResult arguments to handleRequestPermissionsResult, which merges the
 * answers with the held list and reports. Only one request is pending at a time: a second request
 * replaces the first one's callback and held list.
 */
package com.valrovan.sdk.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

/**
 * Runtime permissions for the activity given to init: permissions already held are reported at
 * once, the others are asked for and reported when the activity hands the result on.
 */
public class NicePermissionUtils {
    /**
     * Results with any other request code are ignored by handleRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 0x4e50;
    private static NicePermissionUtils sInstance;

    private Activity mActivity;
    private boolean mReportGranted;
    private boolean mReportDenied;
    private PermissionCallBack mPending;
    private ArrayList<String> mPendingGranted;

    public interface PermissionCallBack {
        void success(ArrayList<String> grantedPermissions);

        void fail(ArrayList<String> deniedPermissions);
    }

    public static synchronized NicePermissionUtils getInstance() {
        if (sInstance == null) {
            sInstance = new NicePermissionUtils();
        }
        return sInstance;
    }

    /** reportGranted / reportDenied: whether success / fail is called. */
    public void init(Activity activity, boolean reportGranted, boolean reportDenied) {
        mActivity = activity;
        mReportGranted = reportGranted;
        mReportDenied = reportDenied;
    }

    public void requestPermissions(String[] permissions, PermissionCallBack callBack) {
        ArrayList<String> granted = new ArrayList<String>();
        ArrayList<String> ask = new ArrayList<String>();
        for (String permission : permissions) {
            // mActivity is read here, so init must have run first.
            if (mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                ask.add(permission);
            }
        }
        // Below API 23 nothing is asked, and the missing permissions go straight to fail. If all
        // are held, only success can fire. With an empty array neither fires.
        if (ask.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            report(callBack, granted, ask);
            return;
        }
        mPending = callBack;
        mPendingGranted = granted;
        mActivity.requestPermissions(ask.toArray(new String[ask.size()]), REQUEST_CODE);
    }

    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A null mPending covers a result that arrives after destroy, or after that request was
        // already reported.
        if (requestCode != REQUEST_CODE || mPending == null) {
            return;
        }
        // The held list from the request is extended in place. Example: A already held, B and C
        // asked, only B granted: success gets [A, B] and fail gets [C].
        ArrayList<String> granted = mPendingGranted;
        ArrayList<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        PermissionCallBack callBack = mPending;
        // Cleared before reporting, so a callback that starts a new request keeps its new pending
        // state instead of having it wiped afterwards.
        mPending = null;
        report(callBack, granted, denied);
    }

    private void report(PermissionCallBack callBack, ArrayList<String> granted, ArrayList<String> denied) {
        // success runs before fail. Each runs only if it was enabled in init and its list is not
        // empty.
        if (mReportGranted && !granted.isEmpty()) {
            callBack.success(granted);
        }
        if (mReportDenied && !denied.isEmpty()) {
            callBack.fail(denied);
        }
    }

    public void destroy() {
        mActivity = null;
        mPending = null;
    }
}
