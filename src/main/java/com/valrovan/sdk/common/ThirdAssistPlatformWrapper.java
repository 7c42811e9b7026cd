/*
 * Forwards every call of the assist-platform contract unchanged to one wrapped instance. A
 * subclass can override single methods to add behaviour around the wrapped one, while the rest
 * pass straight through. The wrapped instance is fixed at construction and never replaced.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Intent;

import java.util.Properties;

import org.json.JSONObject;

public class ThirdAssistPlatformWrapper extends ThirdAssistPlatform {
  private ThirdAssistPlatform mBase;
  
  public ThirdAssistPlatformWrapper(ThirdAssistPlatform assistPlatform) {
    // Rejecting null here lets every forwarding method below dereference mBase without a check.
    if(assistPlatform == null) {
      throw new NullPointerException("Base assist platform cannot be null");
    }
    mBase = assistPlatform;
  }
  
  /**
   * Final, so subclasses cannot change which inner instance this method returns.
   */
  public final ThirdAssistPlatform getBase() {
    return mBase;
  }

  /**
   * Final, so a wrapper always reports the wrapped platform's tag and cannot rename it.
   */
  @Override
  public final  String getTag() {
    return mBase.getTag();
  }

  @Override
  public void init(Activity act, Properties configProp) {
    mBase.init(act, configProp);
  }

  /**
   * The varargs array is passed on as is, so the wrapped instance sees the same array object.
   */
  @Override
  public void onLogin(Activity act, String... params) {
    mBase.onLogin(act, params);
  }

  @Override
  public void onLogout(Activity act, String... params) {
    mBase.onLogout(act, params);
  }

  @Override
  public void onCollectData(Activity act, JSONObject data) {
    mBase.onCollectData(act, data);
  }

  @Override
  public void onExit(Activity act) {
    mBase.onExit(act);
  }

  @Override
  public void onPay(Activity act, JSONObject data) {
    mBase.onPay(act, data);
  }

  /**
   * Forwarded even though the parent's version is empty, so that an override in the wrapped
   * instance still runs.
   */
  @Override
  public void invokeMethod(Activity act, String methodName, String params) {
    mBase.invokeMethod(act, methodName, params);
  }

  @Override
  public void onCreate(Activity act) {
    mBase.onCreate(act);
  }

  @Override
  public void onStop(Activity act) {
    mBase.onStop(act);
  }

  @Override
  public void onDestroy(Activity act) {
    mBase.onDestroy(act);
  }

  @Override
  public void onResume(Activity act) {
    mBase.onResume(act);
  }

  @Override
  public void onPause(Activity act) {
    mBase.onPause(act);
  }

  @Override
  public void onStart(Activity act) {
    mBase.onStart(act);
  }

  @Override
  public void onRestart(Activity act) {
    mBase.onRestart(act);
  }

  @Override
  public void onNewIntent(Intent intent) {
    mBase.onNewIntent(intent);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    mBase.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    mBase.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
}
