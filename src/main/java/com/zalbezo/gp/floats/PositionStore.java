/*
 * Persists the float button's x, y and docked side in a private SharedPreferences file, one key
 * per value; when nothing is saved yet the getters return 0, 0 and the left side.
 */
package com.zalbezo.gp.floats;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the float button's last position and the side it docked on.
 */
public class PositionStore {
	private static final String FILE_NAME = "eyou_float_position";
	private final SharedPreferences prefs;

	public PositionStore(Context context) {
		prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public float getX() {
		return prefs.getFloat("x", 0);
	}

	public float getY() {
		return prefs.getFloat("y", 0);
	}

	public boolean isRightSide() {
		return prefs.getBoolean("right", false);
	}

	/**
	 * Each save applies its own edit, so x and y are written in separate asynchronous commits.
	 */
	public void saveX(float x) {
		prefs.edit().putFloat("x", x).apply();
	}

	public void saveY(float y) {
		prefs.edit().putFloat("y", y).apply();
	}

	public void saveRightSide(boolean right) {
		prefs.edit().putBoolean("right", right).apply();
	}
}
