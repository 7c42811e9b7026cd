/*
 * Gatekeeper for the shared FloatLayout: isDisplay records whether this manager has added it, so
 * createView adds it at most once until removeView takes it down. showView checks the
 * "isShowFloat" preference (default "1"), then always removes before recreating, which also clears
 * the stored "isnew" flag. The no-argument path adds nothing when the configured gameType is
 * "slg".
 */
package com.zalbezo.floats;

import android.app.Activity;

import com.zalbezo.gp.config.SdkConfig;
import com.zalbezo.gp.utils.PrefsUtil;

//浮窗类,根据游戏创建浮窗
public class FloatManager {
    private static FloatManager instance = null;
    private boolean isDisplay = false;
    private Activity context;

    public FloatManager(Activity context) {
        this.context = context;
    }

    /**
     * The context is kept only from the first call; clean drops this instance but leaves
     * FloatLayout's own.
     */
    public static FloatManager getInstance(Activity context) {
        if (instance == null) {
            synchronized (FloatManager.class) {
                if (instance == null) {
                    instance = new FloatManager(context);
                }
            }
        }
        return instance;
    }

    public void clean() {
        instance = null;
    }

    //刷新浮窗,更新红点
    public void upUIView() {
        FloatLayout.getInstance(context).refreshLayout();
    }

    public void createView(String serverid, String roleid, String sdkuid) {
        if (!isDisplay) {
            FloatLayout.getInstance(context).show(serverid, roleid, sdkuid);
            isDisplay = true;
        }
    }

    public void createView() {
        if (!isDisplay) {
            if(!SdkConfig.getInstance(context).gameType.equals("slg")){
                FloatLayout.getInstance(context).showDefault();
                isDisplay = true;
            }
        }
    }

    //浮窗隐藏,销毁视图
    public void removeView() {
        // 清除更新标记
        PrefsUtil.put(context, "isnew", false);
        // "isnew" is cleared before this check, so it resets even when nothing is shown.
        if (isDisplay) {
            FloatLayout.getInstance(context).removeFromWindow();
            isDisplay = false;
        }
    }

    public void showView(String serverid, String roleid, String sdkuid) {
        Object isShowFloat = PrefsUtil.get(context, "isShowFloat", "1");
        if(isShowFloat.equals("1")) {
            removeView();
            createView(serverid, roleid, sdkuid);
        }
    }

    //显示浮窗
    public void showView() {
        Object isShowFloat = PrefsUtil.get(context, "isShowFloat", "1");
        if(isShowFloat.equals("1")) {
            removeView();
            createView();
        }
    }
}
