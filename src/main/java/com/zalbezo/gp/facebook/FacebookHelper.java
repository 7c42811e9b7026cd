package com.zalbezo.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalbezo.gp.listener.OnFacebookInviteListener;
import com.zalbezo.gp.listener.OnFacebookLoginistener;
import com.zalbezo.gp.listener.OnFacebookShareListener;
import com.zalbezo.gp.listener.OnFacebookUserInfoistener;
import com.zalbezo.tool.LogUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.net.URLDecoder;
import java.util.Arrays;

/*
FacebookManager管理类,实现Facebook的初始化,登录,分享,邀请功能
 */
public class FacebookManager {
    //CallbackManager用来管理登录,分享,邀请结果的回调
    public static CallbackManager callbackManager;

    /**
     * Lazily created single instance. The second null check inside the lock stops two threads that
     * both saw null from each building a manager.
     */
    private static FacebookManager instance = null;
    public static FacebookManager getInstance(){
      if(instance==null){
          synchronized (FacebookManager.class){
            if(instance==null){
                instance=new FacebookManager();
            }
          }
      }
      return instance;
    }

    private FacebookManager(){

    }

    //初始化facebook
    public  void init(Context context){
        // The result is only logged. A callback manager is created whether or not the SDK reports
        // itself initialized.
        boolean isfacebookinit=FacebookSdk.isInitialized();
        LogUtil.d("FacebookInitialize:"+isfacebookinit);
        //创建回调管理器
        callbackManager = CallbackManager.Factory.create();
    }

    //邀请好友
    public  void invite(Activity mActivity,String invitelang,OnFacebookInviteListener facebookinvitelistener){
         // Each call builds a new dialog and registers its callback on the shared callbackManager,
         // so init must run first or registration gets a null manager.
         GameRequestDialog gameRequestDialog=new GameRequestDialog(mActivity);
         //注册邀请结果的回调
         gameRequestDialog.registerCallback(callbackManager,new InviteCallback(this,facebookinvitelistener));
         // The message arrives URL-encoded and is decoded here, e.g. "Join%20me" becomes "Join
         // me".
         GameRequestContent gameRequestContent = new  GameRequestContent.Builder()
                                .setMessage(URLDecoder.decode(invitelang)).build();
         gameRequestDialog.show(gameRequestContent);
    }

    //分享链接
    public  void share(Activity activity,String sharelink,OnFacebookShareListener facebookshareistener){
        //创建ShareDialog,参数为Activity
        ShareDialog shareDialog = new ShareDialog(activity);
        //注册分享结果的回调
        shareDialog.registerCallback(callbackManager, new ShareCallback(this,facebookshareistener));
        // If link content cannot be shown, the dialog is never opened and the listener never
        // receives a result.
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
    public  void  getUserInfo(OnFacebookUserInfoistener facebookuserinfolistener){
        // Uses whatever token is current at call time, so this is meant to run after a successful
        // login.
        GraphRequest request=GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),new UserInfoCallback(this,facebookuserinfolistener));
        Bundle parameters = new Bundle();
        // The Graph "me" response carries only the fields named here.
        parameters.putString("fields", "id,name,first_name,last_name,link,email,gender,locale,timezone,verified,updated_time");
        request.setParameters(parameters);
        request.executeAsync();
     }

     //获取当前访问令牌
     public AccessToken getCurrentAccessToken(){
        return AccessToken.getCurrentAccessToken();
     }


    // 使用facebook登录,参数为Activity
    public  void  facebookLogin(Activity activity,OnFacebookLoginistener facebookloginlistener){
        // Login starts before the callback is registered. That works because the result comes back
        // later through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
        LoginManager.getInstance().registerCallback(callbackManager,new LoginCallback(this,facebookloginlistener));
    }

    //登出功能
    public  void logOut(){
        LoginManager.getInstance().logOut();
    }

    //Activity回调，交给CallbackManager处理结果
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host Activity must forward its results here, or no login, share or invite callback
        // ever fires. Exceptions from the callback chain are swallowed.
        try {
            if(callbackManager!=null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }catch (Exception e){

        }
    }

}
