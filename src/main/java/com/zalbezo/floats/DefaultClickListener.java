package com.zalbezo.floats;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zalbezo.gp.floats.ThrottledClickListener;
import com.zalbezo.gp.utils.MResource;

/**
 * A tap on the float opens its menu on the side it rests on.
 */
class DefaultClickListener extends ThrottledClickListener {
    private final FloatLayout f;

    DefaultClickListener(FloatLayout layout) {
        this.f = layout;
    }

    @Override
    public void onDebouncedClick(View v) {
        f.resetBackground();
        f.isRightSide = f.positionStore.isRightSide();
        f.contentView = View.inflate(f.activity, MResource.getIdByName(f.activity, "layout",
                f.isRightSide ? "float_popup_window_right" : "float_popup_window_left"), null);
        f.bindMenuButtons();
        f.popupWindow = new PopupWindow(f.contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        f.popupWindow.setTouchable(true);
        f.popupWindow.setClippingEnabled(false);
        f.popupWindow.setAnimationStyle(MResource.getIdByName(f.activity, "style",
                f.isRightSide ? "popupWindowRightAnimation" : "popupWindowAnimation"));
        f.popupWindow.showAtLocation(f.floatRoot, f.isRightSide ? Gravity.RIGHT : Gravity.LEFT, 0, 0);
    }
}
