/*
 * An AlertDialog configured by chained setters and built on first show. onCreate sets the chosen
 * layout, hands the dialog to the DialogViewListener so it can find and wire its views, then
 * applies the window settings. The setters therefore only take effect if they are called before
 * the dialog is first shown. The window is centred and undimmed, and it wraps its content unless a
 * screen percentage was given; show() also lets its views take keyboard input.
 */
package com.valrovan.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

public class NiceDialog extends AlertDialog {
    private Context mContext;

    private int mDialogResId;
    private int mBackgroundResId;

    private Integer mWidth;
    private Integer mHeight;

    private DialogViewListener mDialogListener;

    public interface DialogViewListener{
        void bindViewListener(NiceDialog niceDialog);
    }

    public NiceDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mDialogResId);
        // The listener runs after setContentView, so findViewById works inside it. It is called
        // without a null check, so it must be set before the first show.
        mDialogListener.bindViewListener(this);
        initDialog();
    }

    public NiceDialog setCancel(boolean canCancel){
        // This affects only touches outside the window; back-key cancelling is left as it is.
        setCanceledOnTouchOutside(canCancel);
        return this;
    }

    public NiceDialog setLayoutRes(int resLayout){
        this.mDialogResId = resLayout;
        return this;
    }

    public NiceDialog setBackgroundRes(int resBackground){
        this.mBackgroundResId = resBackground;
        return this;
    }

    public NiceDialog setDialogViewListener(DialogViewListener listener){
        this.mDialogListener = listener;
        return this;
    }

    private void initDialog() {
        if (mBackgroundResId != 0) {
            getWindow().setBackgroundDrawableResource(mBackgroundResId);
        }
        getWindow().setDimAmount(0f);
        //去除背景变暗
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Null means no percentage setter was called.
        if (mWidth == null) {
            mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (mHeight == null) {
            mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        lp.width = mWidth;
        lp.height = mHeight;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    public NiceDialog setScreenWidthPercent(float w) {
        // The screen size is read at this call and the result is truncated: 0.8 of a 1080 pixel
        // width gives 864.
        mWidth = (int) (getScreenWidth(mContext) * w);
        return this;
    }

    public NiceDialog setScreenHeightPercent(float h) {
        mHeight = (int) (getScreenHeight(mContext) * h);
        return this;
    }

    @Override
    public void show() {
        super.show();
        // AlertDialog may set these flags when its content has no text input. Clearing them after
        // super.show lets views in the custom layout get focus and the input method, and the soft
        // input mode asks for the keyboard to appear.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    //获取屏幕宽度
    private int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    //获取屏幕高度
    private int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
