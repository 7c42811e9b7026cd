/*
 * On a throttled tap, builds the float's menu popup anew each time. It re-reads which screen edge
 * the float rests on, inflates the matching left or right layout by resource name, and wires the
 * buttons. It then shows the popup at that edge with the matching animation. The new view and
 * popup replace the ones stored on the layout.
 */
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
    private final FloatLayout layout;

    DefaultClickListener(FloatLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onDebouncedClick(View v) {
        layout.resetBackground();
        layout.isRightSide = layout.positionStore.isRightSide();
        layout.contentView = View.inflate(layout.activity, MResource.getIdByName(layout.activity, "layout",
                layout.isRightSide ? "float_popup_window_right" : "float_popup_window_left"), null);
        layout.bindMenuButtons();
        layout.popupWindow = new PopupWindow(layout.contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        layout.popupWindow.setTouchable(true);
        // With clipping off, the popup window may extend past the screen edge.
        layout.popupWindow.setClippingEnabled(false);
        layout.popupWindow.setAnimationStyle(MResource.getIdByName(layout.activity, "style",
                layout.isRightSide ? "popupWindowRightAnimation" : "popupWindowAnimation"));
        // LEFT or RIGHT gravity with zero offsets pins the menu to that screen edge, using
        // floatRoot's window as the anchor.
        layout.popupWindow.showAtLocation(layout.floatRoot, layout.isRightSide ? Gravity.RIGHT : Gravity.LEFT, 0, 0);
    }
}
