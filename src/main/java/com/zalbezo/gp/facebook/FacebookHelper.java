/*
 * Wraps Facebook SDK login, link sharing and the Graph "me" request behind one shared helper. init
 * creates the static CallbackManager that share and login register their callbacks on, and
 * onActivityResult forwards SDK activity results to it. So init has to run first, and the host
 * activity has to pass its results through, for any callback to fire. init only logs whether the
 * SDK is initialized; it does not initialize it.
 */
package com.zalbezo.gp.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalbezo.gp.utils.LogUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;

import java.util.Arrays;

/*
FacebookManager管理类,实现Facebook的初始化,登录,分享,邀请功能
 */
public class FacebookHelper {
    //CallbackManager用来管理登录,分享,邀请结果的回调
    public static CallbackManager callbackManager;

    public interface LoginCallback {
        void onSuccess();

        void onError(String errorMsg);

        void onCancel();
    }

    public interface UserInfoCallback {
        void onUserInfo(JSONObject user);
    }

    // result > 0: shared
    public interface FacebookShareListener {
        /**
         * share reports 1 on success, 0 on cancel and -1 with the SDK error message.
         */
        void onResult(int result, String info);
    }

    private static FacebookHelper instance = null;
    /**
     * Lazily created with double-checked locking; the constructor is private, so this is the only
     * way to get one.
     */
    public static FacebookHelper getInstance(){
      if(instance==null){
          synchronized (FacebookHelper.class){
            if(instance==null){
                instance=new FacebookHelper();
            }
          }
      }
      return instance;
    }

    private FacebookHelper(){

    }

    //初始化facebook
    public  void init(Context context){
        boolean isfacebookinit=FacebookSdk.isInitialized();
        LogUtil.d("FacebookInitialize:"+isfacebookinit);
        //创建回调管理器
        callbackManager = CallbackManager.Factory.create();
    }

    //分享链接
    public  void share(Activity activity,String sharelink,final FacebookShareListener facebookshareistener){
        //创建ShareDialog,参数为Activity
        ShareDialog shareDialog = new ShareDialog(activity);
        //注册分享结果的回调
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                facebookshareistener.onResult(1, "success");
            }

            @Override
            public void onCancel() {
                facebookshareistener.onResult(0, "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                facebookshareistener.onResult(-1, error.getMessage());
            }
        });
        // When the dialog cannot show link content, nothing is shown and the listener is never
        // called.
        boolean canShow = ShareDialog.canShow(ShareLinkContent.class);
        //设置分享的内容
        ShareLinkContent linkContent= new ShareLinkContent.Builder()//设置分享链接
               .setContentUrl(Uri.parse(sharelink))
               .build();

        if (canShow) {  //条件判断是否可以展示这样类型的内容
               //进行分享
              shareDialog.show( linkContent);
        }
    }

    //获取用户信息
    public  void  fetchUserInfo(final UserInfoCallback facebookuserinfolistener){
        // Uses the current token; the callback runs when the asynchronous request completes and
        // receives the parsed response object.
        GraphRequest request=GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                facebookuserinfolistener.onUserInfo(object);
            }
        });
        Bundle parameters = new Bundle();
        // The fields parameter limits the returned JSON to these keys.
        parameters.putString("fields", "id,name,first_name,last_name,link,email,gender,locale,timezone,verified,updated_time");
        request.setParameters(parameters);
        request.executeAsync();
     }

     //获取当前访问令牌
     public AccessToken getAccessToken(){
        return AccessToken.getCurrentAccessToken();
     }


    // 使用facebook登录,参数为Activity
    public  void  login(Activity activity,final LoginCallback facebookloginlistener){
        // Login starts before its callback is registered; the result arrives later through
        // onActivityResult, by which time the callback is in place. A new callback object is
        // registered on every call.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
        LoginManager.getInstance().registerCallback(callbackManager,new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                facebookloginlistener.onSuccess();
            }

            @Override
            public void onCancel() {
                facebookloginlistener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                facebookloginlistener.onError(error.getMessage());
            }
        });
    }

    //登出功能
    public  void logout(){
        // Clears the SDK's current login, so getAccessToken returns null afterward.
        LoginManager.getInstance().logOut();
    }

    //Activity回调，交给CallbackManager处理结果
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are dropped when init has not run, and any exception from the SDK is swallowed
        // without logging.
        try {
            if(callbackManager!=null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }catch (Exception e){

        }
    }

}
