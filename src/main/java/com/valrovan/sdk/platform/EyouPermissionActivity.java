/*
 * Shows a fullscreen splash on launch, then runs the Eyou permission request. Once that request
 * answers, whichever way, the screen opens the game's main activity and closes itself. The
 * activity class to open comes from this activity's own manifest meta-data under the key
 * mainActivity, so the launch target is set in the manifest rather than in code. The lifecycle
 * overrides only log.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zalbezo.gp.EyouPermission;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.listener.OnSplashVideoListener;
import com.zalbezo.gp.ui.SplashView;

public class EyouPermissionActivity extends Activity {

    private final static String TAG = "EyouPermissionActivity";
    private final static String META_KEY = "mainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before SplashView.show adds any content, because Android
        // accepts feature requests only before content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        SplashView.show(this, new OnSplashVideoListener() {
            @Override
            public void onCompletion() {
                try {
                    // 闪屏结束后申请权限，无论结果如何都进入游戏
                    EyouPermission.init(EyouPermissionActivity.this, new OnPermissionListener() {
                        @Override
                        public void onSuccess() {
                            Log.i(TAG, "EyouPermission.init onSuccess");
                            enterGame();
                        }

                        @Override
                        public void onFail() {
                            Log.i(TAG, "EyouPermission.init onSuccess");
                            enterGame();
                        }
                    });
                    Log.i(TAG, "EyouSDK.sdkInitialize(this);");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    private void enterGame() {
        Log.i(TAG, "enterGame");
        try {
            // Reads meta-data from this activity's manifest entry. A missing bundle or key makes
            // the lookup or Class.forName throw, which the catch logs while this screen stays
            // open.
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            final String activityName = activityInfo.metaData.getString(META_KEY);
            Intent intent = new Intent();
            intent.setClass(this, Class.forName(activityName));
            // The start is skipped if this screen is already closing, but finish() still runs, so
            // the screen is closed either way.
            if (!this.isFinishing()) {
                startActivity(intent);
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "Exception e");
        }
    }

}
