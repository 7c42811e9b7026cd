/*
 * Decides whether to show a permission dialog for the app and reports the outcome to a listener.
 * The activity, listener and optional permission list are kept in static fields, which init
 * refreshes before it returns one lazily created instance. The decision in showPermissionDialog
 * runs only when that instance is first constructed. Activity results with request codes 300, 301
 * and 302 must be forwarded to the static onActivityResult, which checks storage, camera or audio
 * permission again and calls the listener's onSuccess or onFail.
 */
package com.zalbezo.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.ui.PermissionDialog;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.tool.LogUtil;
import com.zalbezo.gp.utils.PrefsUtil;
import com.yanzhenjie.permission.AndPermission;

public class EyouPermission {
    private static EyouPermission instance = null;
    private static Activity mActivity;
    private static OnPermissionListener onPermissionListener;
    private static String[] mpermission;



    /**
     * Later calls only replace the activity, listener and permission list; the constructor, and so
     * the dialog check, runs just once per process.
     */
    public static EyouPermission init(Activity activity, OnPermissionListener onPermissionListener, String[] permission) {
        mActivity = activity;
        EyouPermission.onPermissionListener = onPermissionListener;
        mpermission=permission;
        if (instance == null) {
            synchronized (EyouPermission.class) {
                if (instance == null) {
                    instance = new EyouPermission();
                }
            }
        }
        return instance;
    }

    /**
     * Leaves in place any permission list set by an earlier three-argument call, so the dialog may
     * still use it.
     */
    public static EyouPermission init(Activity activity, OnPermissionListener onPermissionListener) {
        mActivity = activity;
        EyouPermission.onPermissionListener = onPermissionListener;
        if (instance == null) {
            synchronized (EyouPermission.class) {
                if (instance == null) {
                    instance = new EyouPermission();
                }
            }
        }
        return instance;
    }

    private PermissionDialog permissionDialog;

    /**
     * Reads the static fields through showPermissionDialog, so they must be set before
     * construction, as both init overloads do.
     */
    public EyouPermission() {
        showPermissionDialog();
    }

    public void showPermissionDialog() {
        // Runtime permissions apply only when both the device and the app's target SDK are at API
        // 23 (M) or later; otherwise success is reported at once.
        int sdk_version = mActivity.getApplicationInfo().targetSdkVersion;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && sdk_version >= Build.VERSION_CODES.M) {
            // The flag is read with true as its default and is set to false only when storage is
            // granted in onActivityResult. After that, success is reported without a dialog.
            if ((Boolean) PrefsUtil.get(mActivity, "PermissionFail", true)) {
                String eyouchannel;
                // Missing channel metadata is treated as "egoogle".
                if (ZalbeZoUtil.getDatainfo(mActivity, "eyouchannel") == null) {
                    eyouchannel = "egoogle";
                } else {
                    eyouchannel = ZalbeZoUtil.getDatainfo(mActivity, "eyouchannel");
                }
                // For the "other" and "huanp" channels no dialog is shown and the listener is
                // never called.
                if (!eyouchannel.equals("other") && !eyouchannel.equals("huanp")) {
                    // With a null listener no dialog is created and nothing is reported. An
                    // explicit permission list selects the dialog constructor that receives it.
                    if(mpermission!=null){
                        if(onPermissionListener!=null){
                            permissionDialog = new PermissionDialog(mActivity,onPermissionListener,mpermission);
                        }
                    }else{
                        if(onPermissionListener!=null){
                            permissionDialog = new PermissionDialog(mActivity,onPermissionListener);
                        }
                    }

                }
            } else {
                if (onPermissionListener != null) {
                    onPermissionListener.onSuccess();
                }
            }


        } else {
            if (onPermissionListener != null) {
                onPermissionListener.onSuccess();
            }
        }

    }

    /**
     * Uses the static activity and listener, so init must have run first. Codes other than 300 to
     * 302 are only logged.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("有对应内存的权限" + requestCode);
        // Code 300 counts as granted only when both write and read storage are held.
        String[] mPermissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        switch (requestCode) {
            case 300:
                if (AndPermission.hasPermissions(mActivity, mPermissions)) {
                    LogUtil.d("有对应内存的权限");
                    if (onPermissionListener != null) {
                        onPermissionListener.onSuccess();
                    }
                    // Only a storage grant clears the flag. Camera and audio grants leave it set,
                    // so the dialog check still runs on later starts.
                    PrefsUtil.put(mActivity, "PermissionFail", false);
                } else {
                    LogUtil.d("没有有对应的内存权限");
                    if (onPermissionListener != null) {
                        onPermissionListener.onFail();
                    }
                }
                break;
            case 301:
                if (AndPermission.hasPermissions(mActivity, new String[]{"android.permission.CAMERA"})) {
                    LogUtil.d("有对应的相机权限");
                    if (onPermissionListener != null) {
                        onPermissionListener.onSuccess();
                    }
                } else {
                    LogUtil.d("没有有对应相机的权限");
                    if (onPermissionListener != null) {
                        onPermissionListener.onFail();
                    }
                }
                break;
            case 302:
                if (AndPermission.hasPermissions(mActivity, new String[]{"android.permission.RECORD_AUDIO"})) {
                    LogUtil.d("有对应的录音权限");
                    if (onPermissionListener != null) {
                        onPermissionListener.onSuccess();
                    }
                } else {
                    LogUtil.d("没有有对应录音的权限");
                    if (onPermissionListener != null) {
                        onPermissionListener.onFail();
                    }
                }
                break;
        }
    }
}
