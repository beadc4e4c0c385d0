/*
 * Shows a full-screen, non-cancelable dialog that lists repay orders and lets each repayable one
 * be paid through GooglePayManager. The constructor stores the ids and orders, then showDialog
 * inflates the layout, finds the views and fills the tip text. After that, bindListeners wires the
 * clicks, the adapter and the payment result listener. That order is required, because
 * bindListeners uses the views that showDialog found. After a successful payment the dialog
 * closes, and three seconds later the list is fetched again and shown in a fresh PayBackDialog.
 */
package com.zalbezo.sdkactivity.payback;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbezo.api.EyouApi;
import com.zalbezo.api.PayBackApi;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnIMLoadingListener;
import com.zalbezo.pay.GooglePayManager;
import com.zalbezo.tool.ZalbeZoUtil;
import com.zalbezo.tool.LogUtil;
import com.zalbezo.tool.MResource;
import com.zalbezo.tool.ScreenUtil;

import java.util.List;
import java.util.Locale;

public class PayBackDialog implements View.OnClickListener {
    /**
     * Static, so every instance and all the anonymous callbacks read the activity passed to the
     * most recent constructor.
     */
    private static Activity activity;
    private Dialog dialog;
    private ListView listView;
    private PayBackAdapter adapter;
    private TextView laterButton;
    private TextView tipsText;
    private TextView agreementText;
    private ImageView customerImage;

    private String appId;
    private String userId;
    private String serverId;
    private String tipsValue;
    private List<PayBackInfo.PayBackOrder> orders;

    public PayBackDialog(Activity activity, String appId, String userId, String serverId, List<PayBackInfo.PayBackOrder> orders, String tipsValue) {
        PayBackDialog.activity = activity;
        this.appId = appId;
        this.userId = userId;
        this.serverId = serverId;
        this.orders = orders;
        this.tipsValue = tipsValue;
        showDialog();
        bindListeners();
    }

    public void showDialog() {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A true result selects the dialog_pay_back_lands layout, otherwise the port layout. Both
        // layouts need every id looked up below, since the listeners are set on these views
        // without null checks.
        if(ScreenUtil.isScreenChange(activity)){
            dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_pay_back_lands"));
        }else {
            dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_pay_back_port"));
        }
        laterButton = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_pay_back_later"));
        agreementText = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_service_agreement"));
        customerImage = dialog.findViewById(MResource.getIdByName(activity, "id", "iv_pay_pack_customer"));
        listView = dialog.findViewById(MResource.getIdByName(activity, "id", "lv_pay_pack_list"));
        tipsText = dialog.findViewById(MResource.getIdByName(activity, "id", "pay_back_tips_content_one_tv"));
        // The tip is built around tipsValue only when it is non-empty; otherwise a fixed string
        // without the value is shown.
        if (!ZalbeZoUtil.isNullOrEmpty(tipsValue)) {
            String language =  Locale.getDefault().getLanguage();
            // Thai joins the three parts with no spaces. Arabic puts the after text first and the
            // before text last. Every other language uses before, value, after with single spaces,
            // e.g. tipsValue "3" gives before + " 3 " + after.
            if (language.equals("th")) {
                String content = String.valueOf(activity.getText(MResource.getIdByName(activity, "string", "pay_back_tips_content_one_before_text")))
                        + tipsValue
                        + activity.getText(MResource.getIdByName(activity, "string", "pay_back_tips_content_one_after_text"));
                tipsText.setText(content);
            } else if (language.equals("ar")) {
                String content = String.valueOf(activity.getText(MResource.getIdByName(activity, "string", "pay_back_tips_content_one_after_text")))
                        + " " + tipsValue + " "
                        + activity.getText(MResource.getIdByName(activity, "string", "pay_back_tips_content_one_before_text"));
                tipsText.setText(content);
            }else {
                String content = String.valueOf(activity.getText(MResource.getIdByName(activity, "string", "pay_back_tips_content_one_before_text")))
                        + " " + tipsValue + " "
                        + activity.getText(MResource.getIdByName(activity, "string", "pay_back_tips_content_one_after_text"));
                tipsText.setText(content);
            }
        } else {
            tipsText.setText(activity.getText(MResource.getIdByName(activity, "string", "pay_back_tips_content_one_text")));
        }

        // Not cancelable, so Back and outside touches do not close it by default; the key listener
        // below closes it on Back instead.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    public void bindListeners() {
        laterButton.setOnClickListener(this);
        customerImage.setOnClickListener(this);
        agreementText.setOnClickListener(this);

        // A tap on a repayable row starts a payment with that order's sku, order id, amount and
        // currency, together with the app, user and server ids held by this dialog.
        adapter = new PayBackAdapter(activity, orders, new PayBackClickListener() {

            @Override
            public void onPayBackClick(PayBackInfo.PayBackOrder order) {
                String sku = order.getSku();
                String orderId = order.getOrderId();
                String amount = order.getAmount();
                String currency = order.getCurrency();
                GooglePayManager.getInstance().startPaymentWithCurrency(activity, appId, userId, serverId, sku, orderId, amount, currency);
            }
        });

        // The result listener is set on the shared GooglePayManager instance, the same one the
        // adapter callback uses to start payments.
        GooglePayManager.getInstance().setPayListener(new OnGooglePayListener() {
            @Override
            public void onSuccess() {
                LogUtil.d("GooglePayBack success");
                if (dialog != null) {
                    dialog.dismiss();
                }
                // new Handler() binds to the looper of the thread running onSuccess. After 3000 ms
                // the list is requested for serverId and shown in a new dialog; on error only the
                // message is logged and no dialog appears.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PayBackApi.getInstance().getPayBackList(activity, serverId, new PayBackListListener() {
                            @Override
                            public void onPayBackList(List<PayBackInfo.PayBackOrder> orders, String tipsValue) {
                                new PayBackDialog(activity, appId, userId, serverId, orders, tipsValue);
                            }

                            @Override
                            public void onError(String message) {
                                LogUtil.d("getPayBackList error:" + message);
                            }
                        });
                    }
                }, 3000);
            }

            @Override
            public void onFaile() {
                LogUtil.d("GooglePayBack error");
            }
        });

        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by name on each click and compared with the clicked view's id; a view
        // that matches none of the three does nothing.
        if (view.getId() == MResource.getIdByName(activity, "id", "iv_pay_pack_customer")) {//contact customer service
            // Both IM callbacks are empty, so the loading outcome has no effect on this dialog.
            EyouApi.getInstance().showIM(activity, appId, userId, serverId, new OnIMLoadingListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFaile() {

                }
            });
        } else if (view.getId() == MResource.getIdByName(activity, "id", "tv_service_agreement")) {
            String language = Locale.getDefault().getLanguage();
            // Only the language code "zh" gets the "zh" agreement; every other locale is sent as
            // "en".
            if(language.equals("zh")) {
                ServiceAgreementDialog.show(activity, "zh");
            }else {
                ServiceAgreementDialog.show(activity, "en");
            }
        }else if(view.getId() == MResource.getIdByName(activity, "id", "tv_pay_back_later")) {
            if(dialog != null){
                dialog.dismiss();
            }
        }
    }

    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Back with repeat count 0 dismisses the dialog even though it is not cancelable.
            // Returning false leaves the key event unconsumed.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && PayBackDialog.this.dialog != null) {
                PayBackDialog.this.dialog.dismiss();
            }
            return false;
        }
    };
}
