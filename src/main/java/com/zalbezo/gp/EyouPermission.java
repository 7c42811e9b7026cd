/*
 * Decides whether to show a permission dialog or report success at once to an
 * OnPermissionListener, and turns settings-screen results into success or failure callbacks. init
 * stores the activity, listener and optional permission list in static fields and creates the
 * singleton, whose constructor runs showPermissionDialog; when an instance already exists, init
 * only replaces those fields. The static onActivityResult uses the activity and listener stored by
 * the latest init. A "PermissionFail" preference links the two paths: the result handler clears it
 * on a storage grant, and the dialog check reads it.
 */
package com.zalbezo.gp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.zalbezo.gp.config.LoginService;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.ui.PermissionDialog;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.PrefsUtil;
import com.yanzhenjie.permission.AndPermission;

public class EyouPermission {

    /**
     * Created once, so showPermissionDialog runs from the constructor only on the first init after
     * the class loads.
     */
    private static EyouPermission instance = null;
    private PermissionDialog permissionDialog;
    private static Activity mActivity;
    private static OnPermissionListener onPermissionListener;

    /**
     * Permissions to check and hand to the dialog; null means the storage pair used in
     * showPermissionDialog. The two-argument init leaves whatever value an earlier call stored.
     */
    private static String[] mpermission;


    /**
     * The static fields are set before the instance check, so the constructor's
     * showPermissionDialog sees this activity, listener and list.
     */
    public static EyouPermission init(Activity activity, OnPermissionListener listener,String[] permission) {
        mActivity = activity;
        onPermissionListener = listener;
        mpermission = permission;
        if (instance == null) {
            synchronized (LoginService.class) {
                if (instance == null) {
                    instance = new EyouPermission();
                }
            }
        }
        return instance;
    }



    /**
     * Works like the three-argument init but keeps any permission list stored by an earlier call,
     * or null if none was stored.
     */
    public static EyouPermission init(Activity activity, OnPermissionListener listener) {
        mActivity = activity;
        onPermissionListener = listener;
        if (instance == null) {
            synchronized (LoginService.class) {
                if (instance == null) {
                    instance = new EyouPermission();
                }
            }
        }
        return instance;
    }




    public EyouPermission() {
        showPermissionDialog();
    }

    public void showPermissionDialog() {
        // Runtime permissions apply only when both the device and the app target are at Android
        // 6.0 (M) or later; otherwise success is reported at once.
        int targetSdk = mActivity.getApplicationInfo().targetSdkVersion;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdk >= Build.VERSION_CODES.M) {
            // "PermissionFail" defaults to true, so a first run shows the dialog, and it stays
            // true until a storage grant arrives through onActivityResult code 300. Once it is
            // false, the dialog is still shown while the requested permissions (storage unless
            // others are given) are not held.
            Boolean isFistPer = (Boolean) PrefsUtil.get(mActivity, "PermissionFail", true);
            if (isFistPer || !AndPermission.hasPermissions(mActivity, mpermission != null ? mpermission
                    : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {
                // The channel defaults to "egoogle" when the "eyouchannel" data entry is missing.
                // For "other" and "huanp", neither a dialog nor a callback happens.
                String channel = ZalbeZoUtil.getDatainfo(mActivity, "eyouchannel") == null ?
                            "egoogle" : ZalbeZoUtil.getDatainfo(mActivity, "eyouchannel");
                if (!channel.equals("other")&&!channel.equals("huanp")) {
                    // A dialog is built only when a listener exists. A custom permission list goes
                    // to the dialog when one was given.
                    if (mpermission != null) {
                        if (onPermissionListener != null) {
                            permissionDialog = new PermissionDialog(mActivity,
                                    onPermissionListener, mpermission);
                        }
                    } else {
                        if (onPermissionListener != null) {
                            permissionDialog = new PermissionDialog(mActivity,
                                    onPermissionListener);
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
     * EyouSDK.onActivityResult forwards every result here, and codes other than 300, 301 and 302
     * fall through the switch with no effect. Each case judges the grant by checking again with
     * AndPermission, not by resultCode.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        String[] storagePermissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        switch (requestCode) {
            case 300:
                final boolean storagetGranted = AndPermission.hasPermissions(mActivity, storagePermissions);
                if (storagetGranted) {
                    LogUtil.d("有对应内存的权限");
                    if (onPermissionListener != null) {
                        onPermissionListener.onSuccess();
                    }
                    // Only the storage grant clears "PermissionFail", so later
                    // showPermissionDialog calls skip the dialog and report success at once while
                    // the requested permissions are held; camera or microphone grants leave the
                    // flag as it is.
                    PrefsUtil.put(mActivity, "PermissionFail", false);
                } else {
                    LogUtil.d("没有有对应的内存权限");
                    if (onPermissionListener != null) {
                        onPermissionListener.onFail();
                    }
                }
                break;
            // EyouSDK.showSettingDialog uses 301 when CAMERA is the first denied permission.
            case 301:
                String[] permissions = new String[]{
                        Manifest.permission.CAMERA,
                };
                final boolean granted = AndPermission.hasPermissions(mActivity, permissions);
                if (granted) {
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
            // EyouSDK.showSettingDialog uses 302 when RECORD_AUDIO is the first denied permission.
            case 302:
                String[] micphones = new String[]{
                        Manifest.permission.RECORD_AUDIO,};
                final boolean isGranted = AndPermission.hasPermissions(mActivity, micphones);
                if (isGranted) {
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
