/*
 * Bridges a game engine to the EyouSDK and IronSource libraries by overriding the PlatformBase
 * hooks. The engine calls callMethodCallback with a method name and a JSON string. Most branches
 * post an SDK call to the UI thread, and answers go back through EngineCallback. Login stores the
 * SDK uid, and the type 103 extended-data event stores the server and role ids and, through a
 * listener, four feature flags. Payment, support, ad and flag queries read these fields, so they
 * see empty ids or false flags until those steps have run. Lifecycle callbacks are forwarded to
 * the libraries, and onDestroy ends the process.
 */
package com.dravirel.xjhx;

import Common.EngineActivity;
import Common.EngineCallback;
import Common.PlatformBase;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.Log;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.ironsourcesdk.IronSourceManager;
import com.zalbezo.lang.LanContextWrapper;
import com.zalbezo.splash.SplashView;
import com.zalbezo.tool.LogUtil;

import java.io.File;

import org.json.JSONObject;

public class SDKDelegate extends PlatformBase {
    private final static String TAG = "SDKDelegate";
    /**
     * Relative folder under the external storage root; OBBPath appends the package name and then
     * the expected file name to it.
     */
    private final static String EXP_PATH = "/Android/obb/";

    private int mFBCount = 0;

    //SDK登录成功后获取的uid
    private String sdkUid = "";
    /**
     * These flags are written only by the OnActiveListener registered in the type 103 branch, so
     * they stay false until that callback fires; CallIntFunc turns them into the IsShowFB and
     * SupportOtherPay answers.
     */
    private boolean app_isFBshow = false;
    private boolean app_isFbEffectShow = false;
    private boolean app_isMorePayShow = false;
    private boolean app_isEvalShow = false;
    /**
     * Server and role ids from the last type 103 event. OpenAppStore, OtherPayRequest and ShowAd
     * pass them as they are, even when empty, while CallEyouGM replaces empty values with "0".
     */
    private String eyou_server_id = "";
    private String eyou_role_id = "";



    /**
     * The activity is stored first because every branch of callMethodCallback reaches the UI
     * thread and the SDK through mActivity; SDK initialization is then requested at once instead
     * of waiting for the engine to ask.
     */
    @Override
    public void Init(EngineActivity activity) {
        Log.i(TAG, "SDKDelegate Init");
        mActivity = activity;
        super.Init(activity);
        //SDKDelegate 对象创建完成以后立即调用SDKInit
        callMethodCallback("SDKInit", "");
    }

    /**
     * Dispatches on method_name by exact, case-sensitive match; unknown names and empty branches
     * do nothing. Work posted with runOnUiThread runs outside this try, so each Runnable catches
     * its own exceptions. A null method_name throws inside the outer try and is absorbed there.
     * param_data is read inside the Runnables, which Java allows because the parameter is
     * effectively final.
     */
    @Override
    public void callMethodCallback(String method_name, String param_data){
        try{
            if (method_name.equals("SDKInit")) {
                // Reached both from Init and from an engine request; it shows the splash view
                // before the global SDK initialization.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.i(TAG, "SDKInit Start!");
                            SplashView.show(mActivity); //闪屏界面，非必须，不需要可以不要。
                            //SDK全局初始化
                            EyouSDK.sdkInitialize(mActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (method_name.equals("LoginRequest")) {
                //SDK登陆
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "LoginRequest Start!");
                        //登陆
                        EyouSDK.getInstance().login(mActivity, new OnLoginListener() {
                            // The uid is kept for every later SDK call, then reported to the
                            // engine as a JSON object with key uid under SDKPlatform/LoginRequest.
                            // If put fails, the engine still gets the call with an empty object.
                            // eyouPayBack then runs with "0" as server and role, since no role has
                            // been chosen yet.
                            @Override
                            public void onLoginSuccessful(String uid) {
                                sdkUid = uid;
                                JSONObject json_data = new JSONObject();
                                try{
                                    Log.i(TAG, "Uid="+uid);
                                    json_data.put("uid", sdkUid);
                                }catch(Exception e) {
                                    e.printStackTrace();
                                }
                                EngineCallback.Do("SDKPlatform", "LoginRequest", json_data.toString());
                                EyouSDK.getInstance().eyouPayBack(mActivity,"0","0",sdkUid);
                            }
                            @Override
                            public void onLoginFailed(String mLoginBackMsg) {
                            }
                        });
                    }
                });

            } else if (method_name.equals("SubmitExtendData")){  //上传扩展数据
                // param_data must hold type, role_id and real_server as JSON keys; a missing key
                // throws JSONException, which the catch below absorbs, so neither tracking nor
                // pre-pay happens for that call.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject data = new JSONObject(param_data);

                            String type = data.getString("type");
                            Log.i(TAG, "type="+type);

                            String role_id = data.getString("role_id");
                            String real_server = data.getString("real_server");

                            // event stays empty for any type other than 103, 104, 106 and 107, and
                            // an empty event skips tracking. lev stays 0 except for type 104, so
                            // type 107 tracks role_completed with count "0".
                            String event="";
                            int lev =0;
                            // The ids are stored before the SDK calls so later branches use this
                            // server and role. The feature flags change only when the listener
                            // fires; eyouPrePay and the game_completed tracking do not wait for
                            // it.
                            if (type.equals("103")) {//用户选择区服
                                event = "game_completed";
                                eyou_server_id = real_server;
                                eyou_role_id   = role_id;

                                EyouSDK.getInstance().initEyouServiceInfo(mActivity, real_server,role_id,sdkUid,new OnActiveListener() {
                                    @Override
                                    public void onSuccess(boolean isFBshow, boolean isMorePayShow, boolean isFbEffectShow, boolean isEvalShow) {
                                        LogUtil.d("isFBshow :"+isFBshow +"＋ isMorePayShow :"+isMorePayShow+" isFbEffectShow :"+isFbEffectShow+" isEvalShow :"+isEvalShow);
                                        app_isFBshow = isFBshow;
                                        app_isFbEffectShow = isFbEffectShow;
                                        app_isMorePayShow = isMorePayShow;
                                        app_isEvalShow = isEvalShow;
                                    }
                                });
                                Log.i(TAG, "PrePay Start!");

                                // The pre-pay request carries a fixed SKU plus the ids, with no
                                // amount, product or order id, unlike PayRequest.
                                PayParam param = new PayParam();
                                param.serverId = real_server;
                                param.roleid = role_id;
                                param.sdkuid = sdkUid;
                                param.googleSku = "com.zalbezo.cdg.es.pre";

                                Log.i(TAG, "sdkuid："+sdkUid+" roleid="+role_id+" serverId="+real_server);

                                EyouSDK.getInstance().eyouPrePay(mActivity, param);
                            } else if (type.equals("104")) {//角色升级
                                event = "level_up";
                                // Type 104 also needs role_level as an integer; it becomes the
                                // event count text, so level 25 is sent as "25".
                                lev =  data.getInt("role_level");
                            } else if (type.equals("106")) {//提审即游戏登录
                                event = "game_login_completed";
                            } else if (type.equals("107")) {//进入区服
                                event = "role_completed";
                            }

                            if (!event.equals("")) {
                                eventTrack(real_server,role_id,sdkUid,""+lev,event);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else if (method_name.equals("OpenAppStore")){  //跳转应用商店(送评功能)
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            EyouSDK.getInstance().startForGift(mActivity,eyou_server_id,eyou_role_id,sdkUid);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

            } else if (method_name.equals("OtherPayRequest")) {  //游神其他支付
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The channel comes from the static SyConfig value, not from
                            // param_data.
                            EyouSDK.getInstance().morePay(mActivity,eyou_server_id,eyou_role_id,sdkUid,SyConfig.channel);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            } else if (method_name.equals("OpenGooglePay")) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Uses this app's own package name; param_data is ignored.
                            EyouSDK.getInstance().goGooglePlay(mActivity, mActivity.getPackageName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (method_name.equals("CallEyouGM")){
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // The "0" defaults cover calls made before any type 103 event stored
                            // ids; sdkUid, by contrast, is passed even when it is still empty
                            // before login.
                            String server_id = "0";
                            String role_id = "0";
                            if (!(eyou_server_id.equals(""))) {
                                server_id = eyou_server_id;
                            }
                            if (!(eyou_role_id.equals(""))) {
                                role_id = eyou_role_id;
                            }

                            EyouSDK.getInstance().openCustomerService(server_id, role_id,sdkUid);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (method_name.equals("RoleTimeNotify")){
                //不做处理
            } else if (method_name.equals("PayRequest")){
                // The log runs on the caller's thread; the order itself is built on the UI thread.
                Log.i(TAG, "PayRequest Start!");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // param_data needs product_name, real_server, role_id, order_num,
                            // pay_money and appstore_product_id; any missing key throws and no
                            // order is sent.
                            JSONObject pay_data = new JSONObject(param_data);
                            String productName = pay_data.getString("product_name");
                            String serverId = pay_data.getString("real_server");
                            String roleId = pay_data.getString("role_id");

                            String cpOrderId = pay_data.getString("order_num");
                            // order_num fills both the order id and ctext.
                            String cp_ex_message = pay_data.getString("order_num");

                            // pay_money is multiplied by 100, rounded, then divided by 1000.0, so
                            // the amount is one tenth of pay_money: pay_money 199 gives 19900,
                            // then 19.9, and the string "19.9". That string is then matched as
                            // text against the price column of the SKU table.
                            double amt = Math.round(pay_data.getDouble("pay_money")*100)/1000.0;
                            String amount = ""+amt;

                            // A non-blank appstore_product_id wins over the table; with a blank id
                            // and a price absent from the table, sku is the empty string.
                            String sku = getAppstoreId(amount,pay_data.getString("appstore_product_id"));

                            Log.i(TAG, "sku："+sku+" amount="+amount+ " pay_money="+pay_data.getDouble("pay_money"));

                            PayParam param = new PayParam();
                            param.serverId = serverId;
                            param.roleid = roleId;
                            param.sdkuid = sdkUid;
                            param.product = productName;
                            param.amount = amount;
                            param.googleSku = sku;
                            param.cpOrderId = cpOrderId;
                            param.ctext = cp_ex_message;

                            EyouSDK.getInstance().eyouPay(mActivity, param);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

            } else if (method_name.equals("SDKExit")) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } else if (method_name.equals("LoginOut")) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.i(TAG, "LoginOut Start!");
                            // Logout only passes false to setAutoLoginStauts; no engine callback
                            // is sent and sdkUid keeps its old value.
                            EyouSDK.getInstance().setAutoLoginStauts(mActivity,false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (method_name.equals("ShowAd")){

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // param_data must carry ad_id; the video request reuses the stored
                            // server, role and uid.
                            JSONObject ad_data = new JSONObject(param_data);
                            String ad_id = ad_data.getString("ad_id");
                            Log.i(TAG, "打开广告视频ad_id："+ad_id);
                            //开启第三方视频广告
                            IronSourceManager.getInstance().showRewardVideo(mActivity,eyou_server_id,eyou_role_id,sdkUid,ad_id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else if (method_name.equals("RequestAudioPermission")) {
                // Unlike most branches this request is not posted to the UI thread. The engine
                // gets "1" from onSuccess and "0" from onFail, both under the
                // RequestAudioPermission name.
                Log.i(TAG, "调用录音权限");
                String [] permissions = {Manifest.permission.RECORD_AUDIO};
                EyouSDK.getInstance().requestPermission(permissions, new OnPermissionListener() {
                    @Override
                    public void onSuccess() {
                        LogUtil.d("录音授权成功");
                        EngineCallback.Do("SDKPlatform", "RequestAudioPermission", "1");
                    }

                    @Override
                    public void onFail() {
                        EngineCallback.Do("SDKPlatform", "RequestAudioPermission", "0");
                    }
                });

            } else if (method_name.equals("FreePurchase")) {
                Log.i(TAG, "FreePurchase Start!");

                //FreeBilling
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Reads a different key set from PayRequest (serverId, roleid,
                            // product, amount, cpOrderId, googleSku) and passes amount and SKU
                            // through unchanged, with no table lookup or scaling.
                            JSONObject pay_data = new JSONObject(param_data);

                            String serverId = pay_data.getString("serverId");
                            String roleId = pay_data.getString("roleid");

                            String productName = pay_data.getString("product");
                            String amount = pay_data.getString("amount");

                            String cpOrderId = pay_data.getString("cpOrderId");
                            String sku = pay_data.getString("googleSku");
                            String cp_ex_message = pay_data.getString("cpOrderId");

                            Log.i(TAG, "sku："+sku+" amount="+amount);

                            PayParam param = new PayParam();
                            param.serverId = serverId;
                            param.roleid = roleId;
                            param.sdkuid = sdkUid;
                            param.product = productName;
                            param.amount = amount;

                            param.googleSku = sku;
                            param.cpOrderId = cpOrderId;
                            param.ctext = cp_ex_message;

                            EyouSDK.getInstance().freePurchase(mActivity, param);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

            } else if (method_name.equals("BindAccount")) {

            } else if (method_name.equals("OpenBbs")) {

            } else if (method_name.equals("OpenSNS")) {

            } else if (method_name.equals("OpenRate")) {

            } else if (method_name.equals("ShowKRGift")) {

            } else if (method_name.equals("GetLanguage")) {
                // getLang runs on the caller's thread; only the engine callback is posted, with
                // the value captured in a final local.
                final String language = EyouSDK.getInstance().getLang();
                Log.i(TAG, "language===："+language);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            EngineCallback.DoString("GetLanguage",language);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            } else if (method_name.equals("SwitchLang")) {
                Log.i(TAG, "切换多语言选择");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            EyouSDK.getInstance().switchLang(mActivity);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch(Exception e){

        }


    }

    /**
     * Every value is a final parameter so the posted Runnable can capture it; event_count is the
     * level as text, or "0" for events without one.
     */
    private void eventTrack(final String server_id,final String role_id,final String sdk_uid,final String event_count,final String event){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"--track event="+event+";"+"getEventCount="+event_count);

                EyouSDK.getInstance().track(mActivity,server_id,role_id,sdk_uid,event_count,event);
            }
        });
    }

    /**
     * Resolves a Google SKU. A trimmed, non-empty product id is returned as is. Otherwise the
     * result is column 1 of the first row whose column 0 equals money exactly, for example "19.9"
     * gives "com.zalbezo.rzhp.60". If no row matches, "" is returned. A null product id throws.
     */
    static String getAppstoreId(String money,String lua_appstore_product_id) {
        String sku = "";

        String apid = lua_appstore_product_id.trim();
        if (!apid.equals("")) {
            return apid;
        } else {
            // flag marks that column 0 of the current row matched; the inner loop then takes the
            // next column of the same row, and the outer break stops at the first matching row. A
            // matching row with only one column would still stop the search and leave sku empty.
            boolean flag = false;
            for (int m = 0 ; m < SyConfig.appstore_ids.length; m++){
                for (int n = 0 ; n < SyConfig.appstore_ids[m].length; n++){
                    if (n == 0) {
                        // Comparison is by text, so "19.90" would not match the "19.9" row.
                        if (SyConfig.appstore_ids[m][n].equals(money)) {
                            flag = true;
                        }

                    } else {
                        if (flag){
                            sku = SyConfig.appstore_ids[m][n];
                            break;
                        }
                    }
                }

                if (flag) {
                    break;
                }
            }
            return sku;
        }
    }

    @Override
    public Boolean CallBoolFunc(String method_name, String methon_param) {
        return false;
    }

/*
@param method_name "IsShowFB"       : 是否显示FB
@param methon_param  返回0： 不显示FB
    非0 ：显示FB
    返回1：显示FB页面
    其他：显示FB引导
@param method_name "SupportAds"       : 是否支持广告
@param methon_param   返回0 ；不显示
    返回1 ；显示广告
@param method_name "SupportOtherPay"       : 是否支持其他支付
@param methon_param  返回0 ；不显示
    返回1 ；显示其他支付
@param method_name "IsTWArea"       : 是否是台湾区
@param methon_param  返回0  非台湾
    非0 台湾区
*/
    @Override
    public int CallIntFunc(String method_name, String methon_param) {
        if (method_name.equals("GetFacebookActionCount")) {
            return mFBCount;
        } else if (method_name.equals("IsTWArea")) {
            //是否是台湾区
            if(EyouSDK.getInstance().isTWDCurrency(mActivity)){
                return 1;
            }
            return 0;
        } else if (method_name.equals("IsSaudiArea")){
            return 0;
        } else if (method_name.equals("SupportOtherPay")) {
            //是否支持其他支付
            if(app_isMorePayShow){
                return 1;
            }
            return 0;
        } else if (method_name.equals("IsShowFB")) {
            // Yields 1 when both the FB and FB-effect flags are set, 2 when only the FB flag is,
            // and 0 otherwise, including before the type 103 listener has fired.
            if(app_isFBshow){
                if (app_isFbEffectShow) {
                    return 1;
                }
                return 2;
            }
            return 0;
        } else if (method_name.equals("SupportAds")){
            return 1;
        }
        // Any other name, including an unknown one, answers 0.
        return 0;
    }

    @Override
    public String CallStringFunc(String method_name, String methon_param) {
        // Every name except OBBPath gets this empty string.
        String ret = "";

        if (method_name.equals("OBBPath")) {
            int clientVersion = 0;
            String packageName = mActivity.getPackageName();
            try {
                // A NameNotFoundException returns "" at once, before any path is tried.
                clientVersion = mActivity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "";
            }
            File SDcardRoot = Environment.getExternalStorageDirectory();

            int n;
            // Tries versions from clientVersion down to 0 and returns the first file that exists;
            // ret keeps the last path tried, so with versionCode 3 and package p the fallback is
            // the root plus /Android/obb/p/main.0.p.obb. With versionCode 0 only version 0 is
            // tried.
            for (n = 0; n <= clientVersion; n++) {
                String mainoldPath = "main." + (clientVersion - n) + "." + packageName + ".obb";
                String OBB_PATH = SDcardRoot.toString() + EXP_PATH + packageName + "/";
                String file = OBB_PATH + mainoldPath;
                Log.i(TAG, "file:" + file);
                //找不到时返回最后尝试的路径
                ret = file;
                if (fileIsExists(file)) {
                    return ret;
                }
            }
            return ret;
        }

        return ret;
    }

    /**
     * Answers false both for a missing file and for any exception from building the File or
     * calling exists(), for example a null path.
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume reaches both the Eyou SDK and IronSource; pause below reaches only IronSource.
        EyouSDK.getInstance().onResume();

        IronSourceManager.getInstance().onResume(mActivity);

        Log.i(TAG, "onResume~");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart~");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart~");
    }

    @Override
    public void onPause() {
        super.onPause();
        IronSourceManager.getInstance().onPause(mActivity);
        Log.i(TAG, "onPause~");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop~");
    }

    @Override
    public void onDestroy() {
        // After the superclass teardown, the posted Runnable destroys the Eyou SDK and then ends
        // the process with killProcess and System.exit; an exception from the SDK's onDestroy
        // skips both.
        super.onDestroy();
        Log.i(TAG, "onDestroy~");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    EyouSDK.getInstance().onDestroy();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "requestCode:"+requestCode);
        // Every result is forwarded to the Eyou SDK regardless of requestCode.
        EyouSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * super is not called here, so the base class is not told about configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The superclass receives the context returned by LanContextWrapper.wrap, not newBase
        // itself.
        super.attachBaseContext(LanContextWrapper.wrap(newBase));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
