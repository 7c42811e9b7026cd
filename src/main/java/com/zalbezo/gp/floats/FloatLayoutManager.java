/*
 * Keeps one shared manager that adds the shared FloatLayout at most once until hideFloat. An added
 * flag stops repeated show calls from adding the view twice.
 */
package com.zalbezo.gp.floats;

import android.app.Activity;

import com.zalbezo.gp.utils.PrefsUtil;

public class FloatLayoutManager {

	private Activity activity;
	private static FloatLayoutManager instance = null;
	private boolean added = false;

	public static FloatLayoutManager getInstance(Activity context) {
		if (instance == null) {
			synchronized (FloatLayoutManager.class) {
				if (instance == null) {
					instance = new FloatLayoutManager(context);
				}
			}
		}
		return instance;
	}

	public FloatLayoutManager(Activity context) {
		activity = context;
	}

	/**
	 * Drops the manager singleton so the next getInstance binds a new activity; the FloatLayout
	 * singleton is left untouched.
	 */
	public void reset() {
		instance = null;
	}

	public void refreshFloat() {
		FloatLayout floatLayout = FloatLayout.getInstance(activity);
		floatLayout.refreshLayout();
	}

	public void showFloat(String serverId, String sdkUid, String roleId) {
		if (!added) {
			FloatLayout floatLayout = FloatLayout.getInstance(activity);
			floatLayout.showFloat(serverId, sdkUid, roleId);
			added = true;
		}
	}

	public void showDefault() {
		if (!added) {
			FloatLayout floatLayout = FloatLayout.getInstance(activity);
			floatLayout.showWithDefaults();
			added = true;
		}
	}

	/**
	 * Clears the persisted "isnew" flag even when nothing is shown.
	 */
	public void hideFloat() {
		PrefsUtil.put(activity, "isnew", false);
		if (added) {
			FloatLayout.getInstance(activity).removeFloat();
			added = false;
		}
	}
}
