/*
 * Drives Google Play in-app purchases for a game through one BillingClient built in init, plus
 * order fields that each entry point overwrites before it starts. startGooglePay either checks
 * again an owned purchase of the sku or asks the server for an order, after which
 * PayOrderCallback, SkuQueryCallback and BillingFlowRunnable open the purchase screen.
 * startPaymentWithCurrency opens the screen directly, and startPay only redeems owned purchases.
 * Completed purchases return to purchasesUpdatedListener, which picks a verification path by a
 * stored flag. A checked purchase is consumed before notifySuccess runs. init must come first,
 * because the entry points call billingClient without a null check.
 */
package com.zalbezo.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerLib;
import com.zalbezo.af.LanucherMonitor;
import com.zalbezo.api.ApiConfig;
import com.zalbezo.api.PayBackApi;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnMoreSkuDetailsListener;
import com.zalbezo.gp.listener.OnSkuDetailsListener;
import com.zalbezo.gp.listener.PayCompleteListener;
import com.zalbezo.sdkactivity.payback.PayCallback;
import com.zalbezo.tool.EyouCallBack;
import com.zalbezo.tool.ZalbeZoUtil;
import com.zalbezo.tool.EyouHttpUtil;
import com.zalbezo.tool.EyouToast;
import com.zalbezo.tool.LogUtil;
import com.zalbezo.tool.MResource;
import com.zalbezo.tool.SharedPreferencesUtils;
import com.zalbezo.utils.AesCrypto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class GooglePayManager {
    /**
     * Single shared instance, created on the first getInstance call and reused after that.
     */
    private static GooglePayManager instance = null;
    /**
     * Package-private so PayOrderCallback, SkuQueryCallback and BillingFlowRunnable can reach it
     * through the manager. Each init call replaces it with a new client.
     */
    BillingClient billingClient;
    //下单请求到的定价信息
    SkuDetails skuDetails;
    //商品sku
    private String sku;
    /**
     * The game's own order id. Only startGooglePay sets it, and requestOrderAndPay sends it with
     * the server order request.
     */
    private String cpOrderId;
    private String roleId;
    private String sdkUid;
    private String serverId;

    /**
     * Read from ApiConfig only by startGooglePay and passed on in the order request.
     */
    private String coinId;
    private String productId;
    /**
     * Set by startGooglePay and startPaymentWithCurrency. startPay leaves whatever an earlier call
     * stored.
     */
    private String amount;
    /**
     * The activity from the most recent init or entry point call. Toasts, preferences and the
     * verify callbacks read this field when they run, so a later call changes where the results of
     * an earlier flow are shown.
     */
    private Activity activity;
    //游戏支付结果的监听接口
    private OnGooglePayListener payListener;
    //支付流程结束的监听接口
    private PayCompleteListener failureCallback;
    /**
     * Copied from ApiConfig by each entry point.
     */
    private String gameId;
    /**
     * Stays an empty string, because nothing in this class reassigns it. It is still sent with
     * every order request.
     */
    private String extraInfo = "";
    /**
     * Only startGooglePay stores a caller's value. startPay and startPaymentWithCurrency only turn
     * a null into "".
     */
    private String extraText;
    /**
     * Package-private so SkuQueryCallback can write the price currency from the sku details and
     * BillingFlowRunnable can read it. startPaymentWithCurrency writes it as well.
     */
    String currencyCode = "";

    /**
     * The class lock is taken only while no instance exists yet, so later calls return without
     * locking.
     */
    public static GooglePayManager getInstance() {
        if (instance == null) {
            synchronized (GooglePayManager.class) {
                if (instance == null) {
                    instance = new GooglePayManager();
                }
            }
        }
        return instance;
    }

    /**
     * 开关连接 存储游戏所需数据
     */
    public void init(final Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        // Every purchase flow opened on this client reports its result to
        // purchasesUpdatedListener.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();
        // Readiness is not recorded here. Each entry point calls billingClient.isReady() itself
        // and stops silently while the connection is not up.
        if (!billingClient.isReady()) {
            //启动连接 回调客户端是否连接成功
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    billingResult.getResponseCode();
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect is only logged, and nothing here reconnects.
                    LogUtil.d("onBillingServiceDisconnected");
                }
            });
        }
    }

    /**
     * Looks up one in-app sku and only logs the returned details.
     */
    public void querySkuDetails(String skuname, OnSkuDetailsListener listener) {
        List<String> skuList = new ArrayList<>();
        skuList.add(skuname);
        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result
                        LogUtil.d("123333" + skuDetailsList);
                    }
                });

    }

    /**
     * Stores the player context and, when the client is ready, redeems any owned purchases of the
     * sku through the reward endpoint. This path opens no purchase screen, and it reports bad
     * input by toast only.
     */
    public void startPay(final Activity activity, final String serverId, final String roleId,
                         final String sdkUid, String sku) {
        this.activity = activity;
        // Keeps extraText non-null for the log line and any later order request.
        if (extraText == null)
            extraText = "";
        this.gameId = ApiConfig.getInstance(activity).gameId;
        this.roleId = roleId;
        this.sdkUid = sdkUid;
        this.serverId = serverId;
        this.sku = sku;

        LogUtil.d("sku" + this.sku);
        LogUtil.d("Gameid: " + gameId + "roleId:" + roleId + " sdkUid:" + sdkUid + " serverId:" + serverId + " coOrderId:" + cpOrderId + " amount:"
                + amount + " product:" + productId + "coin" + coinId + "Ctext" + extraText);

        // An empty sku or the literal "0" stops here with a toast; no listener is called.
        if (TextUtils.isEmpty(sku) || sku.equals("0")) {
            EyouToast.showToast(activity, "sku不能为0或则NULL");
            return;
        }

        // If the client is not ready, the method returns without calling any listener.
        if (billingClient.isReady()) {
            // Flag "0" makes purchasesUpdatedListener send new purchases to submitOrderInfo.
            SharedPreferencesUtils.setParam(activity, "is_google_refund", "0");
            LogUtil.d("billingClient 准备好开始支付");
            retryQueryPendingPurchases(gameId, serverId, roleId, sdkUid);
        }
    }

    /**
     * Sends each owned in-app purchase whose first sku equals the sku field to
     * requestPreregReward. Purchases of other skus are left alone.
     */
    public void queryPendingPurchases(final String gameId, final String serverId, final String roleId, final String sdkUid) {
        if (billingClient != null) {
            if (!billingClient.isReady()) {
                LogUtil.d("queryPurchases:billingClient未准备好");
            }
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    // 有未完成的订单时提交领取并消耗商品
                    if (list.size() > 0) {
                        LogUtil.d("queryPurchases:消耗商品数量" + list.size());
                        for (Purchase purchase : list) {
                            // The comparison uses the sku field from the last entry point, not a
                            // parameter. For example, after startPay with "gem_100", only
                            // purchases whose first sku is "gem_100" are redeemed.
                            String sku0 = purchase.getSkus().get(0);
                            if (sku0.equals(sku)) {
                                requestPreregReward(purchase, gameId, serverId, roleId, sdkUid);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Delegates once to queryPendingPurchases, with no repeat at this level.
     */
    public void retryQueryPendingPurchases(String gameId, String serverId, String roleId, String sdkUid) {
        queryPendingPurchases(gameId, serverId, roleId, sdkUid);
    }

    /**
     * Called by startGooglePay once the client is ready. It chooses between verifying an owned
     * purchase of skuname again and placing a new server order.
     */
    public void queryPurchases(final Activity activity, final String skuname, String inapp) {
        LogUtil.d("querypurchases");
        if (billingClient != null) {
            if (!billingClient.isReady()) {
                LogUtil.d("queryPurchases:billingClient未准备好");
            }
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    // 有未完成的订单时先提交服务器验证
                    boolean matched = false;
                    if (list.size() > 0) {
                        for (Purchase purchase : list) {
                            // Only the first sku of each purchase is compared.
                            String sku0 = purchase.getSkus().get(0);
                            // An owned purchase of this sku is verified again; owned purchases of
                            // other skus place no order of their own.
                            if (sku0.equals(skuname)) {
                                submitOrderInfo(purchase);
                                matched = true;
                            }
                        }
                    }
                    // One new order, only when no owned purchase matched.
                    if (!matched) {
                        requestOrderAndPay(activity, skuname);
                    }
                }
            });
        }
    }

    /**
     * Sends the stored order fields to the server. PayOrderCallback handles the reply, and on
     * success SkuQueryCallback and BillingFlowRunnable open the purchase screen. productId,
     * cpOrderId and coinId come from the last startGooglePay call.
     */
    public void requestOrderAndPay(final Activity activity, final String skuname) {
        PayBackApi.getInstance().requestOrder(activity, gameId, serverId, roleId, sdkUid, productId, amount, cpOrderId, skuname, coinId, extraInfo, extraText, new PayOrderCallback(this, activity));
    }

    /**
     * notifyFailure and notifySuccess read this field when they run, so a listener set during a
     * flow receives that flow's result.
     */
    public void setPayListener(OnGooglePayListener listener) {
        this.payListener = listener;
    }

    //开启支付
    public void startGooglePay(final Activity activity, String serverId, String roleId, String sdkUid, String proId, String amount, String orderId, String sku, String extraText, PayCompleteListener failureCallback) {
        // Fields are written before any validation, so even a rejected call replaces the context
        // of an earlier flow.
        this.activity = activity;
        // Only the parameter is defaulted here, and it is stored a few lines below.
        if (extraText == null)
            extraText = "";
        this.failureCallback = failureCallback;
        this.gameId = ApiConfig.getInstance(activity).gameId;
        this.coinId = ApiConfig.getInstance(activity).coinId;
        this.productId = proId;
        this.roleId = roleId;
        this.sdkUid = sdkUid;
        this.amount = amount;
        this.cpOrderId = orderId;
        this.serverId = serverId;
        this.extraText = extraText;
        this.sku = sku;

        LogUtil.d("sku" + this.sku);
        LogUtil.d("Gameid: " + gameId + "roleId:" + roleId + " sdkUid:" + sdkUid + " serverId:" + serverId + " coOrderId:" + cpOrderId + " amount:"
                + amount + " product:" + productId + "coin" + coinId + "Ctext" + extraText);

        // Only failureCallback hears of this rejection; payListener is not called.
        if (TextUtils.isEmpty(sku) || sku.equals("0")) {
            if (failureCallback != null) {
                failureCallback.onComplete();
            }
            EyouToast.showToast(activity, "sku不能为0或则NULL");
            return;
        }

        // productId is not among the checked values. For example, an empty amount gets the
        // parameter toast and failureCallback.onComplete.
        if (TextUtils.isEmpty(roleId) || TextUtils.isEmpty(sdkUid) || TextUtils.isEmpty(serverId) || TextUtils.isEmpty(orderId) || TextUtils.isEmpty(amount)) {
            if (failureCallback != null) {
                failureCallback.onComplete();
            }
            EyouToast.showToast(activity, "请检查参数类型是否正确");
            return;
        }

        // If the client is not ready, no listener is called.
        if (billingClient.isReady()) {
            LogUtil.d("billingClient 准备好开始支付");
            // Flag "0" makes purchasesUpdatedListener verify new purchases through
            // submitOrderInfo.
            SharedPreferencesUtils.setParam(activity, "is_google_refund", "0");
            queryPurchases(activity, sku, BillingClient.SkuType.INAPP);
        }
    }

    /**
     * 购买后提交服务器校验
     */
    private void submitOrderInfo(final Purchase purchase) {

        // The order id and the currency/amount pair are read back from the purchase itself rather
        // than from the fields. This lets a purchase owned from an earlier flow still be verified.
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        String ey_order_id = accountIdentifiers.getObfuscatedAccountId();
        String obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
        // "EUR$9.99" splits into ["EUR", "9.99"]. Only the currency part, payData[0], is sent
        // here.
        String payData[] = obfuscatedProfileId.split("\\$");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("package_name", purchase.getPackageName());
        hashMap.put("receipt_token", purchase.getPurchaseToken());
        // The region is whatever ZalbeZoUtil.getCurrencyCode returns for the currency part.
        String currencyCode = ZalbeZoUtil.getCurrencyCode(payData[0]);
        hashMap.put("pay_account_region", currencyCode);
        hashMap.put("pay_currency", payData[0] + "");
        hashMap.put("ey_order_id", ey_order_id);
        hashMap.put("advertiserid", (String) SharedPreferencesUtils.getParam(activity.getApplicationContext(), "advertId", ""));
        hashMap.put("host_lang", (String) SharedPreferencesUtils.getParam(activity, "lang", "en-US"));
        hashMap.put("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(activity));

        // The whole map travels as one form field, order_info.
        String param = ZalbeZoUtil.spliceParam(hashMap);

        HashMap<String, String> data = new HashMap<>();
        data.put("order_info", param);
        // On a network error the purchase is not consumed, so the next startGooglePay for the same
        // sku finds it owned and verifies it again.
        EyouHttpUtil.post(ApiConfig.getInstance(activity).getBaseUrl() + ApiConfig.getInstance(activity).payVerifyPath, data,
                new EyouCallBack() {

                    @Override
                    public void onResponse(String response, int id) {
                        handleVerifyResponse(response, purchase);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        notifyFailure();
                        LogUtil.d("SECOND_REQUEST Call" + call + "Exception " + e.toString() + " id " + id
                        );
                        LogUtil.d("支付成功，提交服务器失败,尝试重新请求");
                        EyouToast.showToast(activity, MResource.getIdByName(activity, "string", "network_error_request_again"));

                    }

                });
    }

    //消耗商品结果
    final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        // Shared by the consume calls that follow a successful check. notifySuccess is called only
        // from here, so the game hears of success only after the purchase has been consumed.
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                LogUtil.d("消费成功");
                notifySuccess();
            } else {
                LogUtil.d("返回");
                notifyFailure();
            }
        }
    };

    /**
     * Consumes on status "1", and also on codes 409 and 466. Any other failure leaves the purchase
     * owned, so it can be verified again later. An answer that cannot be read counts as a failure.
     */
    private void handleVerifyResponse(String requestResult, Purchase purchase) {
        // A null or blank reply shows request_order_error and reports failure.
        if (null != requestResult && !"".equals(requestResult.trim())) {
            LogUtil.d("服务器返回数据 : " + requestResult);
            try {
                JSONObject jsonObject = new JSONObject(requestResult);
                String status = jsonObject.optString("status");
                String message = jsonObject.optString("message");
                String error_code = jsonObject.optString("code");
                // AfTrack is stored before the status is checked. If the key is missing, optString
                // stores "", so the read-back below is not "1" and client tracking is skipped.
                SharedPreferencesUtils.setParam(activity, "af_report_topup", jsonObject.optString("AfTrack"));
                if (status.equals("1")) {
                    EyouToast.showToast(activity, MResource.getIdByName(activity, "string", "successful_recharge"));
                    AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                    String obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
                    // For "EUR$9.99", payData[1] is "9.99", the amount passed to the tracking
                    // calls.
                    String payData[] = obfuscatedProfileId.split("\\$");
                    LogUtil.d("payData.length" + payData.length);
                    String af_report_topup = (String) SharedPreferencesUtils.getParam(activity, "af_report_topup", "0");
                    if (af_report_topup.equals("1")) {
                        LogUtil.d("开启客户端AF打点");
                        LanucherMonitor.getInstance().payAfTrack(activity, payData[1]);
                    }
                    // payTrack runs on every verified purchase, whatever the AfTrack flag says.
                    LanucherMonitor.getInstance().payTrack(activity, payData[1]);
                    LogUtil.d("开始消费");
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.consumeAsync(consumeParams, consumeListener);
                } else {
                    // Failure is reported for every status other than "1", including the codes
                    // that still go on to consume the purchase.
                    notifyFailure();
                    EyouToast.showToast(activity, activity.getString(MResource.getIdByName(activity, "string", "recharge_failure")) + ":" + error_code + ":" + message);
                    if (error_code.equals("409")) {
                        LogUtil.d("服务端已加过元宝");
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.consumeAsync(consumeParams, consumeListener);
                    } else if (error_code.equals("466")) {
                        LogUtil.d("黑名单支付失败");
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        // The failure is already reported, so clearing the purchase tells the game
                        // nothing more.
                        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                LogUtil.d("黑名单商品已消耗");
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyFailure();
            }

        } else {
            EyouToast.showToast(activity, MResource.getIdByName(activity, "string", "request_order_error"));
            notifyFailure();
        }
    }

    //发送流程
    private void requestPreregReward(final Purchase purchase, final String gameId, final String serverId, final String roleId, final String sdkUid) {
        // Builds a JSON object of the player context and purchase token, encrypts it and posts it
        // as the single field "payload". If an exception occurs while building it, the trace is
        // printed and no listener is called.
        String payload;
        JSONObject extra;
        try {
            extra = new JSONObject();
            extra.put("game_id", gameId);
            extra.put("user_id", sdkUid);
            extra.put("server_id", serverId);
            extra.put("role_id", roleId);
            extra.put("sku", purchase.getSkus().get(0));
            extra.put("package_name", purchase.getPackageName());
            extra.put("receipt_token", purchase.getPurchaseToken());
            extra.put("host_lang", (String) SharedPreferencesUtils.getParam(activity, "lang", "en-US"));
            // encrypt returns "" on failure, and the post still goes out with that empty payload.
            payload = encrypt(extra.toString().trim());
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("payload", payload);
            EyouHttpUtil.post(ApiConfig.getInstance(activity).getBaseUrl() + "v2/feature/google_prereg_reward.php", hashMap,
                    new EyouCallBack() {

                        @Override
                        public void onResponse(String response, int id) {
                            // The reply decides whether the purchase is consumed. A network error
                            // leaves it owned, so a later startPay for the same sku sends it
                            // again.
                            handleRewardResponse(response, purchase);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            notifyFailure();
                            LogUtil.d("SECOND_REQUEST Call" + call + "Exception " + e.toString() + " id " + id
                            );
                            LogUtil.d("支付成功，提交服务器失败,尝试重新请求");
                            EyouToast.showToast(activity, MResource.getIdByName(activity, "string", "network_error_request_again"));

                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //领取奖励
    private void handleRewardResponse(String requestResult, Purchase purchase) {
        // Only status "1" consumes, through consumeListener, which then reports success. Unlike
        // handleVerifyResponse, no error code consumes the purchase here.
        LogUtil.d("requestResultP");
        if (null != requestResult && !"".equals(requestResult.trim())) {
            LogUtil.d("服务器返回数据 : " + requestResult);
            try {
                JSONObject jsonObject = new JSONObject(requestResult);
                String status = jsonObject.optString("status");
                String message = jsonObject.optString("message");
                String error_code = jsonObject.optString("code");
                if (status.equals("1")) {
                    LogUtil.d("开始消费");
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.consumeAsync(consumeParams, consumeListener);
                } else {
                    notifyFailure();
                    // Shows the raw code and message, e.g. "500:busy".
                    EyouToast.showToast(activity, error_code + ":" + message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyFailure();
            }

        } else {
            EyouToast.showToast(activity, MResource.getIdByName(activity, "string", "request_order_error"));
            notifyFailure();
        }
    }

    //前景支付结果回调
    final void notifyFailure() {
        // Package-private so PayOrderCallback and SkuQueryCallback can report failure.
        // failureCallback.onComplete runs on both outcomes and marks the end of a flow. Neither
        // listener is cleared, so later flows reach the same ones.
        if (payListener != null) {
            payListener.onFaile();
        }
        if (failureCallback != null) {
            failureCallback.onComplete();
        }
    }

    //前景支付结果回调
    private void notifySuccess() {
        // payListener gets onSuccess, and failureCallback still gets onComplete, as it does on
        // failure.
        if (payListener != null) {
            payListener.onSuccess();
        }
        if (failureCallback != null) {
            failureCallback.onComplete();
        }
    }

    public void disconnect() {
        // Before init, billingClient is null and this call throws NullPointerException.
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    /*
     * 对payload.toString进行加密
     */
    private String encrypt(String payloadStr) {
        // Any encryption exception is printed and "" is returned in place of ciphertext.
        String payload = "";
        try {
            payload = new AesCrypto().encrypt(payloadStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payload;
    }

    //谷歌支付结果回调
    PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                LogUtil.d("正常购买成功");
                for (Purchase purchase : purchases) {

                    // The flag is written by the last entry point: "0" by startPay and
                    // startGooglePay, "1" by startPaymentWithCurrency, and "0" by default. After
                    // startPaymentWithCurrency, for example, each completed purchase goes to
                    // verifyAndConsume.
                    String is_google_refund = (String) SharedPreferencesUtils.getParam(activity, "is_google_refund", "0");
                    LogUtil.d("is_google_refund:" + is_google_refund);
                    if (is_google_refund != null && is_google_refund.equals("0")) {
                        submitOrderInfo(purchase);
                    } else
                        verifyAndConsume(activity, purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                LogUtil.d("用户取消");
                // Handle an error caused by a user cancelling the purchase flow.
                notifyFailure();
            } else {
                LogUtil.d("其他");
                // Handle any other error codes.
                notifyFailure();
            }
        }
    };

    public void release() {
    }

    /**
     * Only the first detail's currency is compared with galobalcurrency. If it matches, the whole
     * list is passed on. For example, a first detail in "USD" against "EUR" gives
     * querySuccess(null). An empty list only logs, and the listener is not called.
     */
    public void queryMoreSkuDetailsFiltered(ArrayList<String> skuList, final String galobalcurrency, final OnMoreSkuDetailsListener listener) {
        // The try covers only building and sending the query, not the callback that runs later.
        try {
            SkuDetailsParams.Builder params =
                    SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult
                                                                 billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            // Process the result
                            LogUtil.d("queryMoreSkuDetailsAsync:" + skuDetailsList);
                            if (skuDetailsList.size() > 0) {

                                String priceCurrencyCode = skuDetailsList.get(0).getPriceCurrencyCode();

                                if (priceCurrencyCode.equals(galobalcurrency))
                                    listener.querySuccess(skuDetailsList);
                                else
                                    listener.querySuccess(null);
                            } else
                                LogUtil.d("queryMoreSkuDetailsAsync: sku is null");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //不过滤货币类型数据
    public void queryMoreSkuDetails(ArrayList<String> skuList, final OnMoreSkuDetailsListener listener) {
        // The list goes to the listener as received, without checking the result code or the size.
        try {
            SkuDetailsParams.Builder params =
                    SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult
                                                                 billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            // Process the result
                            LogUtil.d("queryMoreSkuDetailsAsync:" + skuDetailsList);
                            listener.querySuccess(skuDetailsList);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A flow that skips the server order request. orderid goes straight into the account id, and
     * amount goes into the profile id after the currency.
     */
    public void startPaymentWithCurrency(Activity activity, String gameServer, String role_id, String user_id,
            String sku, String orderid, String amount, final String galobalcurrency) {

        // Like startGooglePay, this writes fields before validation. orderid is not stored in a
        // field; it is passed straight to launchBillingFlowForSku.
        this.activity = activity;
        if (extraText == null)
            extraText = "";
        this.gameId = ApiConfig.getInstance(activity).gameId;
        this.roleId = role_id;
        this.sdkUid = user_id;
        this.serverId = gameServer;
        this.sku = sku;
        this.amount = amount;
        // This overrides any currency that SkuQueryCallback stored. The purchase query callback
        // reads the field when it runs, not when this method returns.
        currencyCode = galobalcurrency;
        LogUtil.d("sku:" + this.sku);
        LogUtil.d("Gameid: " + gameId + "roleId:" + this.roleId + " sdkUid:" + this.sdkUid + " serverId:" + serverId + " amount:"
                + amount + "currency_code:" + currencyCode + "Ctext" + extraText);

        if (TextUtils.isEmpty(sku) || sku.equals("0")) {
            EyouToast.showToast(activity, "sku不能为0或则NULL");
            return;
        }


        // If the client is not ready, no listener is called.
        if (billingClient.isReady()) {
            LogUtil.d("billingClient 准备好开始支付");
            // Flag "1" makes purchasesUpdatedListener send the coming purchase to verifyAndConsume
            // rather than submitOrderInfo.
            SharedPreferencesUtils.setParam(activity, "is_google_refund", "1");
            if (billingClient != null) {
                if (!billingClient.isReady()) {
                    LogUtil.d("queryPurchases:billingClient未准备好");
                }
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // 有未完成的订单时先校验并消耗
                        boolean matched = false;
                        if (list.size() > 0) {
                            for (Purchase purchase : list) {
                                String sku0 = purchase.getSkus().get(0);
                                // An owned purchase of the same sku is verified and consumed
                                // instead of bought again. Owned purchases of other skus
                                // launch no flow of their own.
                                if (sku0.equals(sku)) {
                                    verifyAndConsume(activity, purchase);
                                    matched = true;
                                }
                            }
                        }
                        // One purchase flow, only when no owned purchase matched.
                        if (!matched) {
                            launchBillingFlowForSku(activity, sku, orderid, amount, currencyCode);
                        }
                    }
                });
            }
        }
    }

    /**
     * The profile id is currency_Code + "$" + amount, e.g. "EUR$9.99". submitOrderInfo and
     * handleVerifyResponse split it back apart on "$".
     */
    public void launchBillingFlowForSku(final Activity activity, String sku, final String
            orderid, final String amount, String currency_Code) {
        // Queries the details of one in-app sku, stores the first result in the shared skuDetails
        // field, and opens the purchase screen on the UI thread.
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result
                        LogUtil.d("querypurchases 准备开始查询商品详情");
                        // A result code other than OK neither opens a flow nor calls a listener.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                // skuDetails is a field shared with the server-order path. The
                                // runnable below reads it when it runs on the UI thread.
                                skuDetails = skuDetailsList.get(0);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.d("ey_order_id:" + orderid);
                                        BillingFlowParams billingFlowParams = BillingFlowParams
                                                .newBuilder()
                                                .setSkuDetails(skuDetails)
                                                .setObfuscatedAccountId(orderid)
                                                .setObfuscatedProfileId(currency_Code + "$" + amount)
                                                .build();
                                        billingClient.launchBillingFlow(activity, billingFlowParams);
                                    }
                                });

                            } else {
                                // An unknown or inactive sku has no details, so no flow opens.
                                notifyFailure();
                            }
                        }
                    }
                });
    }

    /**
     * Checks the purchase with the server through PayBackApi.checkPayBack, using the account id as
     * order id together with the purchase token. Success consumes the purchase, and
     * consumeListener then reports the result. An error reports failure. Except for "409", the
     * purchase stays owned, so the next startPaymentWithCurrency for that sku checks it again.
     */
    public void verifyAndConsume(final Activity activity, final Purchase purchase) {
        LogUtil.d("googlePayBackCallBack purchase:" + purchase);
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        final String pchargeToken = purchase.getPurchaseToken();
        final String payeyouorder = accountIdentifiers.getObfuscatedAccountId();
        LogUtil.d("googlePayBackCallBack purchaseToken:" + pchargeToken);
        LogUtil.d("googlePayBackCallBack payeyouorder:" + payeyouorder);
        PayBackApi.getInstance().checkPayBack(activity, payeyouorder, pchargeToken, new PayCallback() {

            @Override
            public void onSuccess() {
                LogUtil.d("开始消费");
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.consumeAsync(consumeParams, consumeListener);
            }

            @Override
            public void onError(String errormsg) {
                notifyFailure();
                // The toast uses the manager's current activity field, not the activity argument.
                EyouToast.showToast(GooglePayManager.this.activity, "PayBack Error:" + errormsg);
                // The error message is compared as a literal string, so only an exact "409"
                // consumes.
                if (errormsg.equals("409")) {
                    LogUtil.d("服务端已加过元宝");
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.consumeAsync(consumeParams, consumeListener);
                }
            }
        });
    }

}
