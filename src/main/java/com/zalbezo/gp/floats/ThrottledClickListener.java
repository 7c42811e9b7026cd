/*
 * Passes a click to onDebouncedClick only when more than 1000 ms have passed since the last
 * accepted click; a dropped click does not restart that window.
 */
package com.zalbezo.gp.floats;

import android.view.View;

import java.util.Calendar;

public abstract class ThrottledClickListener implements View.OnClickListener {
  private long lastClickTime = 0;

  @Override
  public void onClick(View v) {
    long currentClickTime = Calendar.getInstance().getTimeInMillis();
    if (currentClickTime - lastClickTime > 1000) {
      lastClickTime = currentClickTime;
    } else {
      return;
    }
    onDebouncedClick(v);
  }

  public abstract void onDebouncedClick(View v);
}
