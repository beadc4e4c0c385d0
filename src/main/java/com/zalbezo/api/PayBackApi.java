/*
 * Wraps three SDK server calls: creating a Google Play order, reporting a repayment and listing
 * refunded orders. Each posts form parameters through EyouHttpUtil to the base URL plus its path
 * and turns the answer into listener calls. The order answer is passed on raw, the repayment is
 * judged by a status field, and the list is parsed with Gson. The game id comes from ApiConfig for
 * the latter two, while requestOrder takes it from its caller.
 */
package com.zalbezo.api;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalbezo.gp.listener.OrderResultListener;
import com.zalbezo.sdkactivity.payback.PayBackInfo;
import com.zalbezo.sdkactivity.payback.PayBackListListener;
import com.zalbezo.sdkactivity.payback.PayCallback;
import com.zalbezo.tool.EyouCallBack;
import com.zalbezo.tool.EyouHttpUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK server's order and repayment calls.
 */
public class PayBackApi {
    private static final String ORDER_PATH = "v2/pay/google_order.php";
    private static final String PAY_BACK_CHECK_PATH = "v2/pay/payback_check.php";
    private static final String PAY_BACK_LIST_PATH = "v2/pay/payback_list.php";
    private static PayBackApi instance;

    public static PayBackApi getInstance() {
        if (instance == null) {
            synchronized (PayBackApi.class) {
                if (instance == null) {
                    instance = new PayBackApi();
                }
            }
        }
        return instance;
    }

    /**
     * Asks the server for an order; the answer's body goes to onSuccess as it is, a failed call
     * to onFaile.
     */
    public void requestOrder(Activity activity, String gameId, String serverId, String roleId, String sdkUid, String productId,
                             String amount, String cpOrderId, String sku, String coinId, String extraInfo, String extraText,
                             final OrderResultListener listener) {
        // A HashMap, so the fields are posted in no set order; every argument is put in, null
        // included.
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", gameId);
        params.put("server_id", serverId);
        params.put("role_id", roleId);
        params.put("uid", sdkUid);
        params.put("product", productId);
        params.put("amount", amount);
        params.put("cp_order_id", cpOrderId);
        params.put("sku", sku);
        params.put("coin_id", coinId);
        params.put("extra_info", extraInfo);
        params.put("ctext", extraText);
        EyouHttpUtil.post(ApiConfig.getInstance(activity).getBaseUrl() + ORDER_PATH, params, new EyouCallBack() {
            @Override
            public void onResponse(String response, int id) {
                // The body is not checked: a refusal from the server still arrives here as
                // onSuccess, for the listener to parse.
                listener.onSuccess(response);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The exception is dropped; the listener learns only that the call failed.
                listener.onFaile();
            }
        });
    }

    /**
     * Reports a repayment. Status "1" is a success; otherwise onError hears the server's code
     * ("409": already repaid).
     */
    public void checkPayBack(Activity activity, String eyOrderId, String purchaseToken, final PayCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", ApiConfig.getInstance(activity).gameId);
        params.put("ey_order_id", eyOrderId);
        params.put("purchase_token", purchaseToken);
        EyouHttpUtil.post(ApiConfig.getInstance(activity).getBaseUrl() + PAY_BACK_CHECK_PATH, params, new EyouCallBack() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject result = new JSONObject(response);
                    // optString turns a numeric status into text, so both 1 and "1" count as
                    // success; a missing status gives "" and goes to onError.
                    if ("1".equals(result.optString("status"))) {
                        callback.onSuccess();
                    } else {
                        // With no code field the error message is the empty string.
                        callback.onError(result.optString("code"));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is passed on whole as the message.
                    callback.onError(response);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Transport failures report the exception's text.
                callback.onError(e.toString());
            }
        });
    }

    /**
     * The player's refunded orders with their repay status, and the days left to repay as text
     * ("" when the server gives none).
     */
    public void getPayBackList(Activity activity, String uid, final PayBackListListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", ApiConfig.getInstance(activity).gameId);
        params.put("uid", uid);
        EyouHttpUtil.post(ApiConfig.getInstance(activity).getBaseUrl() + PAY_BACK_LIST_PATH, params, new EyouCallBack() {
            @Override
            public void onResponse(String response, int id) {
                PayBackInfo info;
                try {
                    // Gson gives null for an empty body and throws on malformed JSON; both end in
                    // onError with the raw body.
                    info = new Gson().fromJson(response, PayBackInfo.class);
                } catch (JsonParseException e) {
                    listener.onError(response);
                    return;
                }
                // A missing orders array is an error, but an empty one is passed on.
                if (info == null || info.getOrders() == null) {
                    listener.onError(response);
                    return;
                }
                // For example, a limit time of 7 is passed as "7".
                listener.onPayBackList(info.getOrders(), info.getLimitTime() == null ? "" : String.valueOf(info.getLimitTime()));
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                listener.onError(e.toString());
            }
        });
    }
}
