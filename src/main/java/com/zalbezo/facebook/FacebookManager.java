/*
 * Wraps the Facebook SDK behind one shared instance for login, logout, game requests to friends,
 * link sharing and fetching the signed-in user's profile. init creates the static callbackManager
 * that invite, share and facebookLogin register their callbacks on, so it is called before them.
 * Their results only arrive when the host activity passes its own onActivityResult through to
 * onActivityResult here, which hands them to callbackManager. Each SDK outcome becomes a call on
 * the caller's listener: success, cancel, or error with the exception text. getUserInfo instead
 * sends an asynchronous Graph request with the current access token.
 */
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
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.net.URLDecoder;
import java.util.Arrays;

import org.json.JSONObject;

public class FacebookManager {

    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static FacebookManager instance;

    public static FacebookManager getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops a thread that waited on the lock from
            // creating a second instance.
            synchronized (FacebookManager.class) {
                if (instance == null) {
                    instance = new FacebookManager();
                }
            }
        }
        return instance;
    }

    private FacebookManager(){}

    //回调管理器
    public static CallbackManager callbackManager;

    /**
     * Only logs whether the SDK is initialized and creates a new CallbackManager; the argument is
     * not used. Calling it again replaces the static manager, so callbacks registered on the old
     * one stop getting results from onActivityResult.
     */
    public void init(Context activity){
        LogUtil.d("FacebookInitialize:"+FacebookSdk.isInitialized());
        //初始化回调
        callbackManager =CallbackManager.Factory.create();
    }

    /**
     *   邀请朋友（游戏行为）
     */
    public void invite(final Activity activity, final String message, final OnFacebookInviteListener onFacebookInviteListener) {
        // The dialog's outcome comes back through callbackManager, so it depends on
        // onActivityResult being forwarded.
        final GameRequestDialog requestDialog = new GameRequestDialog(activity);
        //注册回调 FacebookCallback<GameRequestDialog.Result>{...}：
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                // The request id and recipient list are passed to the listener unchanged.
                onFacebookInviteListener.onSuccess(result.getRequestId(),result.getRequestRecipients());
            }

            @Override
            public void onCancel() {
                onFacebookInviteListener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                onFacebookInviteListener.onError(error.toString());
            }
        });

        // The message is URL-decoded first, so callers pass it encoded: "Join%20me" and "Join+me"
        // both become "Join me".
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(URLDecoder.decode(message))
                .build();

        //show
        requestDialog.show(content);
    }

    /**
     *   分享（分享到朋友圈）
     */
    public void share(Activity activity, String input_text, final OnFacebookShareListener onFacebookShareListener) {
        //初始化分享
        ShareDialog shareDialog = new ShareDialog(activity);
        //注册回调
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // A success with a null result is still reported as an error, with the text
                // "error".
                if (null!=result){
                    onFacebookShareListener.onSuccess();
                }else {
                    onFacebookShareListener.onError("error");
                }
            }

            @Override
            public void onCancel() {
                onFacebookShareListener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                onFacebookShareListener.onError(error.toString());
            }
        });

        //检测是否可以显示分享对话框
        boolean canShow = ShareDialog.canShow(ShareLinkContent.class);

        // input_text is used directly as the link URI to share.
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(input_text))
                .build();

        // If the dialog cannot be shown, the listener hears an error.
        if (canShow){
            shareDialog.show(shareLinkContent);
        }else {
            onFacebookShareListener.onError("share dialog cannot be shown");
        }
    }


    /**
     *   获取用户信息
     */
    public void getUserInfo(final OnFacebookUserInfoistener onFacebookUserInfoistener) {

        // Uses whichever token is current at call time; the callback runs later, when the request
        // completes.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null object means the request failed, and the listener hears the response's error.
                if (null != object) {
                    onFacebookUserInfoistener.onSuccess(object);
                } else {
                    // String.valueOf turns a null error into the text "null" rather than throwing.
                    onFacebookUserInfoistener.onError(String.valueOf(response.getError()));
                }
            }
        });

        Bundle parameters = new Bundle();
        // The returned JSON object carries the fields named in this comma-separated list.
        parameters.putString("fields", "id,name,first_name,last_name,link,email,gender,locale,timezone,verified,updated_time");//每个字段用逗号隔开
        request.setParameters(parameters);
        // Returns at once; the listener is called from the callback above.
        request.executeAsync();
    }

    /** 获取登录Token
     */
    public AccessToken getCurrentAccessToken(){
        // Null when no user is logged in.
        return AccessToken.getCurrentAccessToken();
    }


    /**
     *   用户登陆
     */
    public void facebookLogin(final Activity activity, final OnFacebookLoginistener onFacebookLoginistener) {
        // Asks for email and public_profile read permissions.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
        // The LoginManager is shared, and its result is delivered through callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                onFacebookLoginistener.onSuccess();
            }

            @Override
            public void onCancel() {
                onFacebookLoginistener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                // The login state is cleared before the listener hears of the error.
                LoginManager.getInstance().logOut();
                onFacebookLoginistener.onError(error.toString());
            }
        });
    }

    /**
     *   Facebook账号登出
     */
    public  void logOut(){
        LoginManager.getInstance().logOut();
    }


    /**   转发 Activity 的结果回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The null check covers a call made before init. Any exception from the SDK is caught
        // here, so the activity never sees it.
        try {
            if (callbackManager!=null){
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }catch (Exception e){}
    }

}
