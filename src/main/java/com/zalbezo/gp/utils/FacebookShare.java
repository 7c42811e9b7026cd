/*
 * Shares a photo or a link to Facebook from the Activity held by a singleton. A caller passes an
 * image URL, which OkHttpUtils downloads asynchronously before the Bitmap overload runs, or passes
 * a Bitmap or link directly. Each share builds a new ShareDialog and registers the caller's
 * callback on FacebookHelper.callbackManager. It shows the dialog when ShareDialog.canShow allows
 * that content type, and otherwise posts through ShareApi without a dialog. getBitmap is a
 * separate blocking download that returns null on any failure.
 */
package com.zalbezo.gp.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.zalbezo.gp.facebook.FacebookHelper;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.Call;

/**
 * The instance keeps the Context of the latest getInstance call, so shares run on the screen that
 * asked for them. That context must be an Activity, since the share methods cast it.
 */
public class FacebookShare {
    /**
     * Overwritten by every share call with the canShow result for that call's content type; it is
     * never read across calls.
     */
    private boolean canPresentShareWebDialog;
    private static FacebookShare instance = null;
    private Context mContext = null;
    /**
     * fb share
     */
    private ShareDialog shareWebDialog;
    /**
     * Double-checked creation under the class lock; the context assignment after it runs on every
     * call, outside the lock.
     */
    public static FacebookShare getInstance(Context mContext) {
        if(instance == null){
            synchronized (FacebookShare.class) {
                if(instance == null) {
                    instance = new FacebookShare(mContext);
                }
            }
        }
        instance.mContext = mContext;
        return instance;
    }
    FacebookShare(Context mContext){
        this.mContext = mContext ;
    }

    /**
     * Blocks the calling thread for the whole download and decode. Any exception, such as a bad
     * URL, a network error or a non-HTTP connection failing the cast, is printed and yields null.
     */
    public Bitmap getBitmap(String url){
        Bitmap bitmap = null;
        try {
            URL conurl = new URL(url);
            URLConnection connection = conurl.openConnection();
            // Length is read before connect(); -1 for an unknown length (e.g. a chunked reply)
            // takes the default buffer size.
            int lengthOfFile = ((HttpURLConnection)connection).getContentLength();
            connection.connect();
            InputStream inputs = connection.getInputStream();
            // With a known length the buffer holds the whole body at once. For example, a
            // 40000-byte image gets a 40000-byte buffer.
            BufferedInputStream bufferinput = lengthOfFile > 0 ? new BufferedInputStream(inputs, lengthOfFile) : new BufferedInputStream(inputs);
            bitmap = BitmapFactory.decodeStream(bufferinput);
            bufferinput.close();
            inputs.close();
        } catch (Exception e ){
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns at once; the share happens later on the BitmapCallback, and a download failure
     * reaches the caller only as a FacebookException without the original exception.
     */
    public void sharePhoto(String url, final FacebookCallback<Sharer.Result> callback){
        //通过url来获取bitmap
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e , int id) {
                        callback.onError(new FacebookException());
                    }

                    @Override
                    public void onResponse(Object response , int id) {
                        // The response is cast to Bitmap because BitmapCallback delivers the
                        // decoded image as an Object here.
                        onBitmapLoaded((Bitmap)response , id);
                    }

                    public void onBitmapLoaded(Bitmap bitmap, int id){
                        LogUtil.d("=======" + bitmap);
                        // Calls the Bitmap overload of the enclosing class, not this anonymous
                        // callback, so the dialog is built with the singleton's current context.
                        sharePhoto(bitmap , callback);
                    }
                });
    }

    //**
    //* 分享图片
    //*/
    public void sharePhoto(Bitmap myBitmap, FacebookCallback<Sharer.Result> callback) {
        shareWebDialog=new ShareDialog((Activity)mContext);
        shareWebDialog.registerCallback(FacebookHelper.callbackManager, callback);
        canPresentShareWebDialog = ShareDialog.canShow(SharePhotoContent.class);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(myBitmap)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        if (canPresentShareWebDialog) {
            shareWebDialog.show(content);
        } else {
            // Fallback when no share dialog can present photo content; it shares the same
            // SharePhotoContent with no user interface.
            ShareApi.share(content, callback);
        }
    }
    //*
    //* 分享文字和链接
    //*/
    public void shareWeb(String contentUrl, FacebookCallback<Sharer.Result> callback){
        shareWebDialog=new ShareDialog((Activity)mContext);
        shareWebDialog.registerCallback(FacebookHelper.callbackManager, callback);
        canPresentShareWebDialog = ShareDialog.canShow(ShareLinkContent.class);
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(contentUrl))
                .build();
        if (canPresentShareWebDialog) {
            shareWebDialog.show(content);
        } else {
            ShareApi.share(content, callback);
        }
    }
}
