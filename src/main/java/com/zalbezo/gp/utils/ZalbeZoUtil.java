/*
 * Static and singleton helpers used across the app: input checks (digits, email, blank),
 * query-string building and AES encryption of parameters through AesCipher, reading assets and
 * manifest meta-data, and launching other apps such as the Play Store, Facebook, the share chooser
 * and another installed package. Rating state lives in default SharedPreferences under a
 * per-package key that goGooglePlay sets and getMarkStatus reads; other flags go through
 * PrefsUtil. getViewBitmap returns a copied bitmap that saveImageToGallery or
 * saveShareImageToGallery write as JPEG under external storage and then register with the media
 * store.
 */
package com.zalbezo.gp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat") public class ZalbeZoUtil {
    private static ZalbeZoUtil instance = null;
    
    public static ZalbeZoUtil getInstance() {
        if(instance == null) {
            synchronized (ZalbeZoUtil.class) {
                if(instance == null) {
                    instance = new ZalbeZoUtil();
                }
            }
        }
        return instance;
    }
    
    
    private ZalbeZoUtil() {
    }
    
    /**
     * Drops only the static reference; the object has no instance fields, so the next getInstance
     * simply builds a fresh one.
     */
    public void clean() {
        instance = null;
    }
    
    private ZalbeZoUtil(Context context) {
    }
    
    /**
     * The file at path is shared as image/jpg through a file Uri only when it exists and is a
     * regular file. The subject and text extras are attached in every case.
     */
    public  void shareTextImage(Context mContext, String dialogTitle, String title, String content, String path) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // When a path is given but the file is missing, the text is shared as text/plain.
        if (path != null && !path.equals("")) {
            File file = new File(path);
            if (file != null && file.exists() && file.isFile()) {
                shareIntent.setType("image/jpg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else {
                shareIntent.setType("text/plain");
            }
        } else {
            shareIntent.setType("text/plain");
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(Intent.createChooser(shareIntent, dialogTitle));
    }
    
    /**
     * @Title: getVersionName
     * @Description: get the package's versionName
     * @return String
     */
    public static String getVersionName(Context mContext){
        // Returns "" when the package lookup fails. A null versionName becomes the text "null"
        // through string concatenation.
        String version = "";
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            version += pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    
    /**关于错误码的处理
     * @param message
     * @param mContext
     */
    private static void switchCode( String message, Context mContext) {
        // Shows a short toast only for a non-empty message; null and "" show nothing.
        if(!TextUtils.isEmpty(message)){
            Toast.makeText(mContext, message + "", Toast.LENGTH_SHORT).show();
        }

    }
    
    /**
     * @Title: verifyPhone 
     * @Description:verify the phone
     * @param phoneNum
     * @return boolean
     */
    public static boolean isMoble(String phoneNum) {
        // Accepts exactly eleven digits and nothing else: "13800000000" passes, while
        // "+8613800000000" and "1380000000" fail. A null input throws NullPointerException.
        if (phoneNum.matches("^\\d{11}$")) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * @Title: isNullOrEmpty
     * @Description: judged null or empty
     * @return boolean
     */
    public static boolean isNullOrEmpty(String str){
        // Whitespace-only text counts as empty because of the trim, so "   " returns true.
        if(str == null){
            return true;
        }
        if("".equals(str.trim())){
            return true;
        }

        return false;
    }

    public static boolean isNumeric(String str) {
        // The "*" quantifier lets the empty string match, so "" returns true. Signs and decimal
        // points fail: "-1" and "1.5" return false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if(isNum.matches()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * @Title: isEmail
     * @Description:verify the mail
     * @param strEmail
     * @return boolean
     */
    public static boolean isEmail(String strEmail) {  
        // The pattern needs word characters, an "@" and at least one dot-separated part after the
        // domain. "a.b@c-d.com" passes and "a@b" fails.
        Pattern pattern = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$"); 
        Matcher m = pattern.matcher(strEmail);  
        return m.matches();  
    }
    /**
     *  <p/>将参数拼装到url变成一个地址
     * @param params 参数集合
     * @return url
     */
    public static String encodeUrl(Map<String, String> params) {
        // Builds "?k1=v1&k2=v2" with keys and values appended as given, without URL encoding.
        // {a=1, b=2} becomes "?a=1&b=2".
        if (params == null || params.isEmpty()) {
            return "";
        }
        
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // Pair order follows the map's own key iteration order, so a HashMap gives no fixed order.
        for (String key : params.keySet()) {
            if (first) {
                sb.append("?" + key + "=" + params.get(key) + "&");
                first = false;
            } else {
                sb.append(key + "=" + params.get(key) + "&");
            }
        }
        String url = sb.toString();
        // Strips the trailing "&"; an empty map returned "" above.
        url = url.substring(0, url.length() - 1);

        return url;
    }
    
    /**
     * @Title: spliceParam
     * @Description: splice the params and encrypt them
     * @return String
     */
    public static String spliceParam( Map<String, String> params ) {
        // Same joining as encodeUrl but without the leading "?"; a null or empty map and an
        // encryption failure yield "".
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            sb.append(key + "=" + params.get(key) + "&");
        }
        String param = sb.toString();
        param = param.substring(0, param.length() - 1);
        
        try {
            // The whole joined string, e.g. "a=1&b=2", is encrypted in one piece with a new
            // AesCipher.
            param = new AesCipher().encrypt(param);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return param;
    }

    /**
     * @Title: aesData
     * @return String
     */
    public static String aesData( String param ) {
        // Any exception from AesCipher is printed and turned into "".
        try {
            return new AesCipher().encrypt(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * @Title: getPayTime
     * @Description: formatting the time
     * @return String
     */
    public static String getPayTime( long time ) {
        // Treats time as epoch milliseconds and formats it in the device's default time zone. A
        // new formatter is made per call, so no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
    }
    
    /**
     * @Title: getPropertiesURL
     * @Description: read url information from properties file
     * @param action
     * @return String
     */
    static public String getPropertiesURL(Context context, String action) {
        // Opens assets/app.properties on every call. The result is null when the key is absent or
        // the asset cannot be read or parsed.
        String realURL = null;
        Properties pro = new Properties();
        try {
            InputStream in = context.getAssets().open("app.properties");
            pro.load(in);
            in.close();
            realURL = pro.getProperty(action);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realURL;
    }
    
    /**
     * @Title: getDatainfo
     * @Description: get data from Android mainfest
     * @return String
     */
    public static String getDatainfo( Context context, String data ) {
        // Reads a manifest meta-data string for this package; a missing key gives null from the
        // Bundle, and only a failed package lookup gives "egoogle".
        String dataID = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            dataID = appInfo.metaData.getString(data);
        } catch (PackageManager.NameNotFoundException e) {
            dataID = "egoogle";
            e.printStackTrace();
        }
        return dataID;
    }

    /**
     * Stored through PrefsUtil under the key "flag2".
     */
    public void setAutoLoginStauts(Context context, boolean autoLogin) {
        PrefsUtil.put(context, "flag2", autoLogin);
    }
    
    /**
     * open the  google play page in the app
     * @param mContext 
     */
    public boolean goGooglePlay(Context mContext) {
        // The rated mark is written before the store opens, so it stays set even when the Play
        // Store app is missing and the web fallback is used.
        setMarkStatus(mContext);
        return goGooglePlay(mContext, mContext.getPackageName());
    }
    
    /**
     * commit() writes the preference synchronously before returning.
     */
    private static void setMarkStatus(Context mContext) {
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        // 得到应用的key
        String key = getPinfenSharedPreferencesKey(mContext);
        //标记为true
        sp.putBoolean(key, true).commit();
    }
    
    /**
     * 检查应用有没有标记为评分
     * @param mContext
     * @return true为评分 false没有评分
     */
    public static boolean getMarkStatus(Activity mContext) {
        // Reads the same per-package key that setMarkStatus writes; it is false until
        // goGooglePlay(Context) has run once.
        String key = getPinfenSharedPreferencesKey(mContext);
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(key, false);
    }
    
    /**
     * 保存在SharedPreferences中的key
     * @param mContext
     * @return
     */
    public static String getPinfenSharedPreferencesKey(Context mContext) {
        // For package "com.example.app" the key is "pin_fen_com.example.app".
        return "pin_fen_" + mContext.getPackageName();
    }
    
    /**
     * open the  google play page in the app
     * @param mContext
     * @param packageName
     */
    public boolean goGooglePlay(Context mContext, String packageName) {
        // First tries the market URI pinned to the Play Store app. If that start throws, it opens
        // the https store page with any handler and returns false; an exception from that second
        // start propagates.
        boolean flag = true;
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.setPackage("com.android.vending");
        try {
            mContext.startActivity(it);
        } catch (Exception e) {
            L.w(e.getMessage(), e);
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            flag = false;
        }
        
        return flag;
    }
    
    public Intent getGooglePlayIntent(Context mContext) {
        // The probe URI has no id; it is only used to find which activities handle market links.
        Uri uri = Uri.parse("market://details?id=");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try {
            PackageManager pm = mContext.getPackageManager();
            List<ResolveInfo> ris = pm.queryIntentActivities(it, 0);
            if(ris == null || ris.size()<=0) return null;
            for(int i=0; i<ris.size(); i++){
                ResolveInfo ri = ris.get(i);
                String packageName = ri.activityInfo.packageName;
                // The returned intent carries only the Play Store package, with no action or data.
                // The method returns null when no handler or no Play Store entry is found, or on
                // any exception.
                if("com.android.vending".equals(packageName)){
                    Intent intent = new Intent();
                    intent.setPackage(ri.activityInfo.packageName);
                    return intent;
                }
            }
        } catch (Exception e) {
           L.w("", e);
        }
        
        return null;
    }
    
    /**
     * 判断是否开启多渠道支付
     */
    public Boolean isOpenMorePay(Context context) {
        // True only when the stored "ip" value is exactly "1"; the cast assumes PrefsUtil returns
        // a String for that key.
        String ipType = (String) PrefsUtil.get(context, "ip", "");
        LogUtil.d("ipType＝＝＝＝＝＝＝" + ipType);
        return "1".equals(ipType) ? true : false;
    }
    
    /**
     * 判断台湾币是否开启支付
     */
    public Boolean isTWDCurrency(Context context) {
        // Same rule as isOpenMorePay, applied to the "localc" preference.
        String currencyType = (String) PrefsUtil.get(context, "localc", "");
        LogUtil.d("CurrencyType＝＝＝＝＝＝＝" + currencyType);
        return "1".equals(currencyType) ? true : false;
    }

    /**
     * 获取webview屏幕截图。
     * @param v
     * @return Bitmap
     */
    public static Bitmap getViewBitmap(View v) {
        // Clearing focus and pressed state keeps those highlights out of the capture.
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = v.getDrawingCacheBackgroundColor();
        // A background color of 0 is fully transparent, so the capture keeps transparent areas.
        v.setDrawingCacheBackgroundColor(0);

        // A cache built earlier with a non-zero background color would be reused as is, so it is
        // destroyed to force a rebuild with the transparent background.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        // When no cache could be built, the caching flag and background color are restored before
        // returning null, leaving the view as it was.
        if (cacheBitmap == null) {
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
            return null;
        }

        // Copies the cache so the returned bitmap stays valid after destroyDrawingCache below.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        // Restore the view
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    /**
     * 保存截图。
     * @param mContext
     * @param bmp
     */
    public static void saveImageToGallery(Context mContext, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "EyouPic");
        // mkdir creates only this one directory directly under external storage.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // A name made from the current millisecond gives each save a new file instead of
        // overwriting an earlier one.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // JPEG at quality 100; the hint is largely ignored for lossless formats, but JPEG uses
            // it.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 其次把文件插入到系统图库
        try {
            // Adds the saved file to the media store with fileName as its title. A missing file
            // here is printed and the media scan broadcast below still runs.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 最后通知图库更新
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
    }

    /**
     * 保存截图。
     * @param mContext
     * @param bmp
     */
    public static void saveShareImageToGallery(Context mContext, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "sharePic");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The fixed name means each call overwrites the previous shared image in sharePic.
        String fileName = "share.jpg";
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 其次把文件插入到系统图库
        try {
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 最后通知图库更新
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
    }

    /**
     * Returns "" when encryption throws, the same as aesData.
     */
    private String aes(String s) {
        try {
            return new AesCipher().encrypt(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" when decryption throws.
     */
    private String dec(String s){
        try {
            return new AesCipher().decrypt(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * facebook登录好，直接跳到app
     *
     * @param mContext Context
     * @param url Facebook URL
     */

    public void openFacebookApp(Context mContext, String url) {
        PackageInfo info;
        // A null or blank url is replaced by the default page URL before splitting.
        if (isNullOrEmpty(url)) {
            url = "https://www.facebook.com/100000000000000/";
        }
        // For a facebook.com URL this is the path after ".com/", trailing slash included.
        // Otherwise splitUrl returns the URL unchanged.
        String pageID = splitUrl(mContext, url);
        try {
            // Throws NameNotFoundException when the Facebook app is not installed; that catch
            // below opens nothing.
            info = mContext.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            LogUtil.d("versionCode" + info.versionCode);
            Uri uri;
            if (!pageID.isEmpty()) {
                uri = Uri.parse("fb://page/" + pageID);
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return;
            }
            // At or above this app versionCode the URL is wrapped in the facewebmodal URI; below
            // it, the plain URL is opened.
            if (info.versionCode >= 3002850 && !url.isEmpty()) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                uri = Uri.parse(url);
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } catch (ActivityNotFoundException e) {
            try {
                Uri uri = Uri.parse(url);
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e1) {
                e1.getMessage();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.getMessage();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * splite the URl  ==> such as https://www.facebook.com/pagename/
     *
     * @param context      Context
     * @param originalUrl FACEBOOK official site
     */

    public static String splitUrl(Context context, String originalUrl) {
        if (context == null) {
            return null;
        } else {
            Log.d("Split string: ", originalUrl + " ");
            try {
                String[] pages = originalUrl.split(".com/"); // url change from user.
                // With no match, pages has one element, so pages[1] throws here; the catch then
                // falls through to return the original URL. Three or more parts also return the
                // original URL.
                Log.d("Split string: ", pages[1] + " ");
                if (pages.length == 2) {
                    return pages[1];
                }
            } catch (Exception e) {

            }
            return originalUrl;
        }
    }
    
    
    /** @param mActivity
     * check is Installed to direct open corros app
     */
    public boolean isAppInstalled(Activity mActivity, String checkPackageName) {
        // Returns true when the package is installed and its launcher intent was started. It
        // returns false when the package is missing and the store page was opened instead.
        boolean jumpToGoogle = true;
        String packageName = checkPackageName;
        String launchActivity = "com.ds.zalbezo.activity.Splanactivity";
        //install
        PackageInfo packageInfo = null;
        try {
            packageInfo = mActivity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(packageInfo == null) {
            goGooglePlay(mActivity, packageName);
        } else  {
            jumpToGoogle = false;
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            // The component pairs the checked package with this fixed activity class name,
            // whatever package was passed in.
            ComponentName cn = new ComponentName(packageName, launchActivity);
            i.setComponent(cn);
            mActivity.startActivity(i);
        }
        
        return !jumpToGoogle;
    }
    
    /** @param currencyName eg: TWD USD
     * get corosv currency
     */
    public static String getCurrencyCode(String currencyName) {
        
        // "TWD" maps to "2" and every other name, including "twd" in lower case, maps to "0". A
        // null name throws NullPointerException.
        return currencyName.equals("TWD") ? "2" : "0";
    }
    
}
