/*
 * Finds platform classes inside the app's own dex under one package prefix, instantiates each, and
 * keys it by its tag. It then forwards SDK and activity lifecycle events to every registered
 * platform. Loading happens once, in the constructor, and setWrapper can add or replace entries
 * later. Dispatch follows HashMap iteration order, so no platform is sure to run before another.
 * An exception from one platform stops the loop for those after it.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valrovan.fix.LnPatchContext;
import com.valrovan.sdk.common.ThirdAssistPlatform;
import com.valrovan.sdk.common.ThirdAssistPlatformWrapper;
import com.valrovan.sdk.util.LogUtil;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Sdk生命周期辅助类集成管理者
 */
public class AssistSdkManager {

	/**
	 * Matched with startsWith, so classes in subpackages are picked up too.
	 */
	private static final String ASSIST_PACKAGE = "com.valrovan.sdk.platform.assist";
	private static final String TAG = "AssistSdkManager";
	private static AssistSdkManager sInstance;
	private Map<String, ThirdAssistPlatform> mPlatforms;
	
	
	/**
	 * Only the first call uses its context; later calls return the existing instance whatever they
	 * pass.
	 */
	public static AssistSdkManager getInstance(Context context) {
		if (sInstance==null) {
			sInstance = new AssistSdkManager(context);
		}
		return sInstance;
	}
	
	/**
	 * Being public, each direct construction scans the dex again and fills its own map, separate
	 * from the shared instance.
	 */
	public AssistSdkManager(Context context) {
		mPlatforms = new HashMap<String, ThirdAssistPlatform>();
		load(context);
	}
	
	public ThirdAssistPlatform getPlatform(String tag){
		return mPlatforms.get(tag);
	}
	
	public boolean containsPlatform(String tag){
		return mPlatforms.containsKey(tag);
	}
	
	/**
	 * 添加一个单例模式的wrapper接入实现
	 */
	public void setWrapper(String platform, ThirdAssistPlatformWrapper wrapper){
		// Replaces any platform already loaded under the same tag.
		mPlatforms.put(platform, wrapper);
	}
	
	/**
	 * 加载辅助工具
	 * @param context 上下文
	 */
	private void load(Context context) {
		// A class that fails is logged and skipped, and a failure listing the dex leaves the map
		// empty; a tag repeated by a later class replaces the earlier entry.
		try {
			for (Class<?> cls : getAssistClasses(context)) {
				try {
					// Needs an accessible no-argument constructor; a class without one, or whose
					// constructor throws, is skipped.
					ThirdAssistPlatform platform = (ThirdAssistPlatform) cls.newInstance();
					String tag = platform.getTag();
					// Platforms with a null or empty tag are never registered, so they get no
					// events.
					if (tag==null || "".equals(tag)) {
						continue;
					}
					mPlatforms.put(tag, platform);
					LogUtil.Info.i(TAG, "Assist loaded: " + tag);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void init(Activity activity, Properties config){
		// Each forwarder below walks the same map, so a platform added by setWrapper before a call
		// also receives it.
		for (ThirdAssistPlatform assist : mPlatforms.values()) {
			assist.init(activity, config);
		}
	}

	public void onLogin(Activity activity, String... params){
		for (ThirdAssistPlatform assist : mPlatforms.values()) {
			assist.onLogin(activity, params);
		}
	}
	
	public void onLogout(Activity activity, String... params){
		for (ThirdAssistPlatform assist : mPlatforms.values()) {
			assist.onLogout(activity, params);
		}
	}
	
	public void onCollectData(Activity activity, JSONObject params){
		for (ThirdAssistPlatform assist : mPlatforms.values()) {
			assist.onCollectData(activity, params);
		}
	}
	
	public void onExit(Activity activity){
		for (ThirdAssistPlatform assist : mPlatforms.values()) {
			assist.onExit(activity);
		}
	}
	
	public void onPay(Activity activity, JSONObject params){
		for (ThirdAssistPlatform assist : mPlatforms.values()) {
			assist.onPay(activity, params);
		}
	}

	public void onCreate(Activity activity){
		for (ThirdAssistPlatform assist : mPlatforms.values()) {
			assist.onCreate(activity);
		}
	}
	
	public void onStop(Activity activity){
		for (ThirdAssistPlatform assist : mPlatforms.values()) {
			assist.onStop(activity);
		}
	}

	public void onDestroy(Activity activity){
		for (ThirdAssistPlatform assist : mPlatforms.values()) {
			assist.onDestroy(activity);
		}
	}

	public void onResume(Activity activity){
		for (ThirdAssistPlatform assist : mPlatforms.values()) {
			assist.onResume(activity);
		}
	}

	public void onPause(Activity activity){
		for (ThirdAssistPlatform assist : mPlatforms.values()) {
			assist.onPause(activity);
		}
	}

	public void onStart(Activity activity){
		for (ThirdAssistPlatform assist : mPlatforms.values()) {
			assist.onStart(activity);
		}
	}
	
	public void onRestart(Activity activity){
		for (ThirdAssistPlatform assist : mPlatforms.values()) {
			assist.onRestart(activity);
		}
	}

	public void onNewIntent(Intent intent) {
		for (ThirdAssistPlatform assist : mPlatforms.values()) {
			assist.onNewIntent(intent);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ThirdAssistPlatform assist : mPlatforms.values()) {
			assist.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		for (ThirdAssistPlatform assist : mPlatforms.values()) {
			assist.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	public void invokeMethod(Activity activity, String method, String data){
		for (ThirdAssistPlatform assist : mPlatforms.values()) {
			assist.invokeMethod(activity, method, data);
		}
	}
	
	/**
	 * Lists every class in the dex at LnPatchContext.getCodePath and keeps names with the prefix.
	 * It loads them through this class's loader and returns those assignable to
	 * ThirdAssistPlatform. Classes that fail to load are skipped silently. An interface or
	 * abstract class under the prefix is still returned, and load then skips it when newInstance
	 * fails.
	 */
	private List<Class<?>> getAssistClasses(Context context) throws IOException {
		List<Class<?>> ret = new ArrayList<Class<?>>();
		final DexFile dexFile = new DexFile(LnPatchContext.getCodePath(context));
		final Enumeration<String> classes = dexFile.entries();
		while (classes.hasMoreElements()) {
			final String className = classes.nextElement();
			if (className.startsWith(ASSIST_PACKAGE)) {
				try {
					final Class<?> cls = Class.forName(className);
					if (ThirdAssistPlatform.class.isAssignableFrom(cls)) {
						ret.add(cls);
					}
				} catch (Exception e) {
				}
			}
		}
		dexFile.close();
		return ret;
	}
}
