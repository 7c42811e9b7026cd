/*
 * Shows a one-button ExitDialog carrying a message, given as a string resource id or as text, with
 * the button label taken from the im_ok string resource. Overloads with an OnCallBackListener call
 * its onSuccess when the button is tapped, before the dialog is dismissed. The most recent dialog
 * is kept in a static field, which every button handler reads when tapped.
 */
package com.zalbezo.tool;

import android.app.Activity;
import android.view.View;

import com.zalbezo.gp.listener.OnCallBackListener;
import com.zalbezo.gp.ui.ExitDialog;
import com.zalbezo.gp.utils.MResource;

/**
 * 通用toast提示窗口
 *
 */
public class EyouToast {

	/**
	 * Each show call overwrites this field, so a button handler dismisses whichever dialog was
	 * built last, not necessarily the one that holds that button.
	 */
	static ExitDialog mMaterialDialog2;
	public static void show(Activity activity,int  messageId ,final OnCallBackListener onEClickListener){
	       mMaterialDialog2 = new ExitDialog(activity)
	            .setMessage(activity.getString(messageId))
	            .setCancelable(true)
	            .setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "im_ok")), new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	// The callback runs before dismiss and is called without a null check, so
	                	// the listener must not be null.
	                	onEClickListener.onSuccess();
	                	mMaterialDialog2.dismiss();
	                }
	        });
	    mMaterialDialog2.show();
	}

    public static void show(Activity activity,int messageId) {
    		// Unlike the other three overloads, this one does not call setCancelable(true).
    		mMaterialDialog2 = new ExitDialog(activity)
    				.setMessage(activity.getString(messageId))
    				.setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "im_ok")), new View.OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						mMaterialDialog2.dismiss();
    					}
    		});
    		mMaterialDialog2.show();
	}	

    public static void show(Activity activity,String message) {
    	mMaterialDialog2 = new ExitDialog(activity)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "im_ok")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	mMaterialDialog2.dismiss();
                    }
            });
    	mMaterialDialog2.show();
	}
    
    public static void show(Activity activity,String message,final OnCallBackListener onEClickListener){
      mMaterialDialog2 = new ExitDialog(activity)
            .setMessage(message)
            .setCancelable(true)
            .setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "im_ok")), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	onEClickListener.onSuccess();
                	mMaterialDialog2.dismiss();
                }
        });
    mMaterialDialog2.show();
}
}
