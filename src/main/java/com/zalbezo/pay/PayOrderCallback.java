/*
 * Receives the server's reply to the order request sent by requestOrderAndPay. When the order is
 * accepted, it starts the sku details lookup that leads to the purchase screen. Every other
 * outcome reports failure through the manager, whose billing client and listeners it uses.
 */
package com.zalbezo.pay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetailsParams;
import com.zalbezo.gp.listener.OrderResultListener;
import com.zalbezo.tool.EyouToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class PayOrderCallback implements OrderResultListener {
    final GooglePayManager manager;
    final Activity activity;

    PayOrderCallback(GooglePayManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }
    @Override
    public void onFaile() {
        manager.notifyFailure();
    }

    @Override
    public void onSuccess(String orderInfo) {
        try {
            JSONObject result = new JSONObject(orderInfo);
            String status = result.optString("status");
            String code = result.optString("code");
            String message = result.optString("message");
            // Both status "1" and code "100" are required. For example, status "1" with code "200"
            // shows the message and fails. The sku looked up is the one in the server's data, not
            // the one the game passed.
            if(status.equals("1")&&code.equals("100")){
                String data = result.optString("data");
                JSONObject dataobj = new JSONObject(data);
                String ey_order_id = dataobj.optString("ey_order_id");
                dataobj.optString("cp_order_id");
                String sku = dataobj.optString("sku");
                String amount = dataobj.optString("amount");
                List<String> skuList = new ArrayList<>();
                skuList.add(sku);
                SkuDetailsParams.Builder params =
                        SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                // SkuQueryCallback carries the server order id and amount into the flow's account
                // id and profile id.
                manager.billingClient.querySkuDetailsAsync(params.build(),
                        new SkuQueryCallback(this, ey_order_id, amount));
            }else {
                manager.notifyFailure();
                EyouToast.showToast(activity,""+message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            manager.notifyFailure();
        }
    }
}
