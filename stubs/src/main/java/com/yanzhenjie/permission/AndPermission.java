package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Replacement for AndPermission (that library ships only as an aar needing the support libraries),
 * on the platform's runtime-permission calls.
 * <p>
 * {@code with(activity).runtime().permission(..).onGranted(..).onDenied(..).start()}: if every
 * permission is already granted, onGranted runs at once with them all. Otherwise the missing ones are
 * asked for with Activity.requestPermissions, and the answer is read when the activity resumes after
 * the system's permission dialog (no forwarding of onRequestPermissionsResult is needed): onGranted
 * with all the permissions if they are all granted then, else onDenied with those still denied. Under
 * Robolectric a test grants or denies (ShadowApplication.grantPermissions / denyPermissions) and then
 * pauses and resumes the activity (its ActivityController).
 * <p>
 * {@code with(activity).runtime().setting().start(code)} opens the app's details screen in the
 * system settings with startActivityForResult(.., code).
 */
public final class AndPermission {
    private AndPermission() {
    }

    public static Option with(Activity activity) {
        return new Option(activity);
    }

    /** Whether every one of the permissions is granted. */
    public static boolean hasPermissions(Context context, String... permissions) {
        return denied(context, Arrays.asList(permissions)).isEmpty();
    }

    /**
     * Whether any of the denied permissions is denied for good ("don't ask again"): the platform no
     * longer shows a rationale for it.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String permission : deniedPermissions) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> denied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return denied;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static final class Option {
        private final Activity activity;

        Option(Activity activity) {
            this.activity = activity;
        }

        public RuntimeOption runtime() {
            return new RuntimeOption(activity);
        }
    }

    public static final class RuntimeOption {
        private final Activity activity;

        RuntimeOption(Activity activity) {
            this.activity = activity;
        }

        public PermissionRequest permission(String... permissions) {
            return new PermissionRequest(activity, permissions);
        }

        public SettingRequest setting() {
            return new SettingRequest(activity);
        }
    }

    public static final class SettingRequest {
        private final Activity activity;

        SettingRequest(Activity activity) {
            this.activity = activity;
        }

        public void start(int requestCode) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static final class PermissionRequest {
        /** The request code of the permission dialog; its answer is read on resume instead. */
        private static final int REQUEST_CODE = 0x7A01;

        private final Activity activity;
        private final List<String> permissions;
        private Action<List<String>> granted;
        private Action<List<String>> denied;

        PermissionRequest(Activity activity, String[] permissions) {
            this.activity = activity;
            this.permissions = Arrays.asList(permissions);
        }

        public PermissionRequest onGranted(Action<List<String>> granted) {
            this.granted = granted;
            return this;
        }

        public PermissionRequest onDenied(Action<List<String>> denied) {
            this.denied = denied;
            return this;
        }

        public void start() {
            List<String> missing = denied(activity, permissions);
            if (missing.isEmpty()) {
                deliver(missing);
                return;
            }
            final Application application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity resumed) {
                    if (resumed != activity) {
                        return;
                    }
                    application.unregisterActivityLifecycleCallbacks(this);
                    deliver(denied(activity, permissions));
                }

                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                    if (a == activity) {
                        application.unregisterActivityLifecycleCallbacks(this);
                    }
                }
            });
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }

        private void deliver(List<String> stillDenied) {
            if (stillDenied.isEmpty()) {
                if (granted != null) {
                    granted.onAction(new ArrayList<>(permissions));
                }
            } else if (denied != null) {
                denied.onAction(stillDenied);
            }
        }
    }
}
