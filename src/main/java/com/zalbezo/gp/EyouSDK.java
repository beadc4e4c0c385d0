package com.zalbezo.gp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.zalbezo.api.ApiConfig;
import com.zalbezo.api.EyouApi;
import com.zalbezo.api.PayBackApi;
import com.zalbezo.facebook.FacebookManager;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnIMLoadingListener;
import com.zalbezo.gp.listener.OnLangListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.lang.EyouLang;
import com.zalbezo.pay.GooglePayManager;
import com.zalbezo.sdkactivity.payback.PayBackDialog;
import com.zalbezo.sdkactivity.payback.PayBackInfo;
import com.zalbezo.sdkactivity.payback.PayBackListListener;
import com.zalbezo.tool.EyouCallBack;
import com.zalbezo.tool.EyouHttpUtil;
import com.zalbezo.tool.EyouToast;
import com.zalbezo.tool.LogUtil;
import com.zalbezo.tool.MResource;
import com.zalbezo.tool.SharedPreferencesUtils;
import com.zalbezo.tool.ZalbeZoUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry points for the game. sdkInitialize keeps the game activity, which the calls
 * that take none use.
 */
public class EyouSDK {
    private static final String TRACK_PATH = "v2/feature/track.php";
    private static final String LOGIN_PATH = "v2/user/device_login.php";
    private static final String SERVICE_INFO_PATH = "v2/feature/service_info.php";
    private static final String FREE_PURCHASE_PATH = "v2/pay/free_purchase.php";
    private static final String MORE_PAY_PATH = "v2/pay/more_pay.php?";
    private static EyouSDK instance;
    /**
     * Null until sdkInitialize and replaced by each later call; only the methods with no activity
     * argument read it.
     */
    private Activity activity;

    public static EyouSDK getInstance() {
        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    instance = new EyouSDK();
                }
            }
        }
        return instance;
    }

    public static void sdkInitialize(Activity activity) {
        // Calling again rebinds the stored activity and initializes both managers again.
        getInstance().activity = activity;
        GooglePayManager.getInstance().init(activity);
        FacebookManager.getInstance().init(activity);
    }

    private static String url(Activity activity, String path) {
        // The base URL is looked up per request, so the property override applies at once.
        return ApiConfig.getInstance(activity).getBaseUrl() + path;
    }

    /**
     * The game and the player, in this order, as every player call to the server names them.
     */
    public static HashMap<String, String> playerParams(Activity activity, String serverId, String roleId, String uid) {
        // LinkedHashMap keeps insertion order, so a spliced query string starts with these four
        // keys and fields that callers add come after them. Putting an existing key again keeps
        // its place but replaces the value.
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("game_id", ApiConfig.getInstance(activity).gameId);
        params.put("server_id", serverId);
        params.put("role_id", roleId);
        params.put("uid", uid);
        return params;
    }

    /**
     * With auto-login on and a uid stored, that uid. Otherwise the server logs this device in; the
     * uid it gives is stored and auto-login turned on.
     */
    public void login(final Activity activity, final OnLoginListener listener) {
        String uid = (String) SharedPreferencesUtils.getParam(activity, "uid", "");
        // Both prefs must agree: auto_login defaults to false, and an empty uid forces the server
        // login, as it does after setAutoLoginStauts(false).
        if ((Boolean) SharedPreferencesUtils.getParam(activity, "auto_login", false) && !ZalbeZoUtil.isNullOrEmpty(uid)) {
            listener.onLoginSuccessful(uid);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", ApiConfig.getInstance(activity).gameId);
        // ANDROID_ID identifies this device to the server.
        params.put("device_id", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        EyouHttpUtil.post(url(activity, LOGIN_PATH), params, new EyouCallBack() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject result = new JSONObject(response);
                    // Any status but "1" fails with the server's message, "" when it sends none.
                    if (!"1".equals(result.optString("status"))) {
                        listener.onLoginFailed(result.optString("message"));
                        return;
                    }
                    // getString throws when uid is absent, so such an answer fails with the raw
                    // body and stores nothing.
                    String uid = result.getString("uid");
                    // The uid is stored before auto_login is turned on, so the next login finds
                    // both and skips the server.
                    SharedPreferencesUtils.setParam(activity, "uid", uid);
                    setAutoLoginStauts(activity, true);
                    listener.onLoginSuccessful(uid);
                } catch (JSONException e) {
                    listener.onLoginFailed(response);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Transport failures give the exception's text as the message.
                listener.onLoginFailed(e.toString());
            }
        });
    }

    /**
     * Turning it off makes the next login ask the server again, even with a uid stored.
     */
    public void setAutoLoginStauts(Activity activity, boolean on) {
        SharedPreferencesUtils.setParam(activity, "auto_login", on);
    }

    /**
     * Shows the refunded orders that the player has to repay, when there are any.
     */
    public void eyouPayBack(final Activity activity, final String serverId, final String roleId, final String uid) {
        PayBackApi.getInstance().getPayBackList(activity, uid, new PayBackListListener() {
            @Override
            public void onPayBackList(List<PayBackInfo.PayBackOrder> orders, String tipsValue) {
                // An empty list shows nothing; the dialog gets the orders and the days-left text
                // as received.
                if (!orders.isEmpty()) {
                    new PayBackDialog(activity, serverId, roleId, uid, orders, tipsValue);
                }
            }

            @Override
            public void onError(String message) {
                // Failures are only logged; the game is not told.
                LogUtil.d("getPayBackList error:" + message);
            }
        });
    }

    /**
     * The server's four feature flags for this player.
     */
    public void initEyouServiceInfo(Activity activity, String serverId, String roleId, String uid, final OnActiveListener listener) {
        EyouHttpUtil.post(url(activity, SERVICE_INFO_PATH), playerParams(activity, serverId, roleId, uid), new EyouCallBack() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject result = new JSONObject(response);
                    if ("1".equals(result.optString("status"))) {
                        // Each flag is true only for the value "1", and an absent field reads
                        // false. A status other than "1", bad JSON or a failed call never reaches
                        // the listener.
                        listener.onSuccess("1".equals(result.optString("is_fb_show")), "1".equals(result.optString("is_more_pay_show")),
                                "1".equals(result.optString("is_fb_effect_show")), "1".equals(result.optString("is_eval_show")));
                    }
                } catch (JSONException e) {
                    LogUtil.d("service info: " + response);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.d("service info: " + e);
            }
        });
    }

    /**
     * Only a repayment started from the payback dialog reaches its pay listener, so ordinary and
     * pre-registration purchases clear it first.
     */
    public void eyouPrePay(Activity activity, PayParam param) {
        GooglePayManager.getInstance().setPayListener(null);
        // Only the player ids and the Google SKU are used here; product, amount and order fields
        // are ignored.
        GooglePayManager.getInstance().startPay(activity, param.serverId, param.roleid, param.sdkuid, param.googleSku);
    }

    public void eyouPay(Activity activity, PayParam param) {
        GooglePayManager.getInstance().setPayListener(null);
        // Unlike eyouPrePay, the full order data is passed on, and the final argument is null.
        GooglePayManager.getInstance().startGooglePay(activity, param.serverId, param.roleid, param.sdkuid, param.product,
                param.amount, param.cpOrderId, param.googleSku, param.ctext, null);
    }

    /**
     * A purchase that the server grants without Google Play.
     */
    public void freePurchase(final Activity activity, PayParam param) {
        // Player fields come first, then the order fields, in this order in the posted map.
        HashMap<String, String> params = playerParams(activity, param.serverId, param.roleid, param.sdkuid);
        params.put("product", param.product);
        params.put("amount", param.amount);
        params.put("sku", param.googleSku);
        params.put("cp_order_id", param.cpOrderId);
        params.put("ctext", param.ctext);
        EyouHttpUtil.post(url(activity, FREE_PURCHASE_PATH), params, new EyouCallBack() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject result = new JSONObject(response);
                    if ("1".equals(result.optString("status"))) {
                        // Success shows the resource by id. Failure builds text so it can add the
                        // server's code: the failure text, then ":" and the code, which is empty
                        // when absent.
                        EyouToast.showToast(activity, MResource.getIdByName(activity, "string", "successful_recharge"));
                    } else {
                        EyouToast.showToast(activity, activity.getString(MResource.getIdByName(activity, "string", "recharge_failure"))
                                + ":" + result.optString("code"));
                    }
                } catch (JSONException e) {
                    // Bad JSON and failed calls show the plain failure text without a code.
                    EyouToast.showToast(activity, MResource.getIdByName(activity, "string", "recharge_failure"));
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                EyouToast.showToast(activity, MResource.getIdByName(activity, "string", "recharge_failure"));
            }
        });
    }

    /**
     * Reports a game event to the SDK server.
     */
    public void track(Activity activity, String serverId, String roleId, String uid, String count, String event) {
        // The count goes under the "count" key; startForGift passes "0".
        track(activity, serverId, roleId, uid, "count", count, event);
    }

    /**
     * Reports a game event with one value of its own, named by key; the answer is only logged.
     */
    public void track(Activity activity, String serverId, String roleId, String uid, String key, String value, String event) {
        HashMap<String, String> params = playerParams(activity, serverId, roleId, uid);
        // key is put after the player fields and before event, so key "uid" would replace the
        // player's uid and key "event" would be overwritten by event.
        params.put(key, value);
        params.put("event", event);
        // Results never reach the caller; both outcomes are only logged under the event name.
        EyouHttpUtil.post(url(activity, TRACK_PATH), params, new EyouCallBack() {
            @Override
            public void onResponse(String response, int id) {
                LogUtil.d(event + ": " + response);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.d(event + ": " + e);
            }
        });
    }

    /**
     * Opens this app's store page, and reports it as "store_gift".
     */
    public void startForGift(Activity activity, String serverId, String roleId, String uid) {
        goGooglePlay(activity, activity.getPackageName());
        // Tracked only after startActivity returns, so a launch that throws skips the event.
        track(activity, serverId, roleId, uid, "0", "store_gift");
    }

    /**
     * Opens the other-payment page for this player and channel.
     */
    public void morePay(Activity activity, String serverId, String roleId, String uid, String channel) {
        HashMap<String, String> params = playerParams(activity, serverId, roleId, uid);
        params.put("channel", channel);
        // The channel comes last in the query, after the player fields. When no app handles the
        // URL, ActivityNotFoundException reaches the caller.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url(activity, MORE_PAY_PATH) + ZalbeZoUtil.spliceParam(params))));
    }

    public void goGooglePlay(Activity activity, String packageName) {
        // market: URLs need an app that handles them, normally the Play Store; without one,
        // ActivityNotFoundException reaches the caller.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public void openCustomerService(String serverId, String roleId, String uid) {
        // Uses the activity from sdkInitialize; success needs nothing further, and failure is only
        // logged.
        EyouApi.getInstance().showIM(activity, serverId, roleId, uid, new OnIMLoadingListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFaile() {
                LogUtil.d("customer service cannot be opened");
            }
        });
    }

    /**
     * onSuccess when every permission is granted, else onFail.
     */
    public void requestPermission(String[] permissions, final OnPermissionListener listener) {
        XXPermissions.with(activity).permission(permissions).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean allGranted) {
                // allGranted is false when only some were granted, which counts as failure.
                if (allGranted) {
                    listener.onSuccess();
                } else {
                    listener.onFail();
                }
            }

            @Override
            public void onDenied(List<String> denied, boolean doNotAskAgain) {
                // Any denial fails, including one marked do-not-ask-again.
                listener.onFail();
            }
        });
    }

    public String getLang() {
        // Defaults to "en-US" until a language is stored.
        return (String) SharedPreferencesUtils.getParam(activity, "lang", "en-US");
    }

    /**
     * Forgets the language, lets the player pick again, then recreates the activity in it.
     */
    public void switchLang(final Activity activity) {
        SharedPreferencesUtils.setParam(activity, "lang", null);
        EyouLang.init().showLangDialog(activity, new OnLangListener() {
            @Override
            public void onSuccess() {
                // recreate rebuilds the activity after the player has picked, so screens built
                // before the switch are made again.
                activity.recreate();
            }
        });
    }

    public boolean isTWDCurrency(Activity activity) {
        // Exact, case-sensitive match; with no stored code it is false.
        return "TWD".equals(SharedPreferencesUtils.getParam(activity, "currency_code", ""));
    }

    public void onResume() {
        LogUtil.d("EyouSDK onResume");
    }

    public void onDestroy() {
        // Ends the pay manager's connection; the host must call this from its onDestroy.
        GooglePayManager.getInstance().disconnect();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook's dialogs return through the host's activity result, so the host must forward
        // it here.
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
