/*
 * Looks up resource identifiers by name and type in the app's own package, and can force the
 * resources to a chosen language. getInstance(Context) lazily builds one shared instance that
 * holds that context's Resources and package name. get() returns that instance afterwards, or null
 * if getInstance has not yet run. setupLocale turns FusionSdkContext.language into a Locale
 * through selectLocale and writes it back into the shared Resources.
 */
package com.valrovan.sdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.valrovan.sdk.common.FusionSdkContext;

import java.util.Locale;

/**
 * 资源管理工具
 */
public class ResourcesUtil {

    private Resources mResources;
    private String mPackageName;
    /**
     * Set only by the first getInstance call; later calls return it and ignore their context, so
     * the package name and Resources come from that first context.
     */
    private static ResourcesUtil resourcesUtil;

    public static ResourcesUtil getInstance(Context context) {
        if (resourcesUtil == null) {
            resourcesUtil = new ResourcesUtil(context);
        }
        return resourcesUtil;
    }

    /** The instance made by the first getInstance(Context). */
    public static ResourcesUtil get() {
        return resourcesUtil;
    }

    /** Forces the resources to the language configured in FusionSdkContext.language (ln_lang). */
    public void setupLocale() {
        // The configuration is changed in place and then reapplied with the current display
        // metrics, so later lookups through mResources resolve in the chosen locale.
        Configuration config = mResources.getConfiguration();
        config.locale = selectLocale(FusionSdkContext.language);
        mResources.updateConfiguration(config, mResources.getDisplayMetrics());
    }

    /**
     * Objects built directly with this constructor do not replace the shared instance.
     */
    public ResourcesUtil(Context context) {
        mPackageName = context.getPackageName();
        mResources = context.getResources();
    }

    //获取ID
    public int getId(String name) {
        // Resources.getIdentifier returns 0 when no resource of this name and type exists in the
        // package; every lookup below works the same way.
        return mResources.getIdentifier(name, "id", mPackageName);
    }

    //获取布局文件
    public int getLayout(String name) {
        return mResources.getIdentifier(name, "layout", mPackageName);
    }

    //获取图片文件
    public int getDrawable(String name) {
        return mResources.getIdentifier(name, "drawable", mPackageName);
    }

    //获取styleable
    public int getStyleable(String name) {
        return mResources.getIdentifier(name, "styleable", mPackageName);
    }

    //获取尺寸
    public int getDimen(String name) {
        return mResources.getIdentifier(name, "dimen", mPackageName);
    }

    //获取动画
    public int getAnim(String name) {
        return mResources.getIdentifier(name, "anim", mPackageName);
    }

    //获取字符串
    public int getString(String name) {
        return mResources.getIdentifier(name, "string", mPackageName);
    }

    //获取颜色
    public int getColor(String name) {
        return mResources.getIdentifier(name, "color", mPackageName);
    }

    //获取样式
    public int getStyle(String name) {
        return mResources.getIdentifier(name, "style", mPackageName);
    }

    //获取.mp3等文件
    public int getRaw(String name) {
        return mResources.getIdentifier(name, "raw", mPackageName);
    }

    //获取XML文件
    public int getXml(String name) {
        return mResources.getIdentifier(name, "xml", mPackageName);
    }

    public Resources getResources() {
        return mResources;
    }

    /**
     * Empty text follows the system default, and zh, tw and en map to fixed locales. Anything else
     * is read as a language with an optional country after a hyphen.
     */
    private Locale selectLocale(String lang) {
        Locale locale;
        if ("".equals(lang)) {
            //跟随系统
            locale = Locale.getDefault();
        } else if ("zh".equals(lang)) {
            //强制简体中文
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("tw".equals(lang)) {
            //强制繁体
            locale = Locale.TRADITIONAL_CHINESE;
        } else if ("en".equals(lang)) {
            //强制英语
            locale = Locale.ENGLISH;
        } else {
            String language = lang;
            String country = "";
            int separator = lang.indexOf("-");
            // Requiring separator > 0 means a leading hyphen is not a split point. Example: pt-rBR
            // splits at 2 into pt and rBR, the leading r is dropped, and the result is Locale(pt,
            // BR); de has no hyphen and gives Locale(de, "").
            if (separator > 0) {
                language = lang.substring(0, separator);
                country = lang.substring(separator + 1);
                if ('r' == country.charAt(0)) {
                    //去掉r
                    country = country.substring(1);
                }
            }
            locale = new Locale(language, country);
        }
        return locale;
    }

}
