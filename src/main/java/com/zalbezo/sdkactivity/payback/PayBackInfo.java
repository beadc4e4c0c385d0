/*
 * Gson-mapped model of the repay list response. The outer object holds the order list under "list"
 * and an integer under "limit_time". Each nested PayBackOrder holds one order's fields. The
 * adapter reads productName and repayStatus for display, and the dialog reads sku, orderId, amount
 * and currency to start a payment.
 */
package com.zalbezo.sdkactivity.payback;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PayBackInfo {
    @SerializedName("list")
    private List<PayBackOrder> orders;

    @SerializedName("limit_time")
    private Integer limitTime;

    public List<PayBackOrder> getOrders() {
        return orders;
    }

    public Integer getLimitTime() {
        return limitTime;
    }

    public static class PayBackOrder {

        @SerializedName("ey_order_id")
        private String orderId;

        @SerializedName("sku")
        private String sku;

        @SerializedName("amount")
        private String amount;

        @SerializedName("currency")
        private String currency;

        @SerializedName("refund_time")
        private String refundTime;

        @SerializedName("product")
        private String productName;

        @SerializedName("repay_status")
        private String repayStatus;

        public String getOrderId() {
            return orderId;
        }

        public String getSku() {
            return sku;
        }

        public String getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }

        public String getRepayStatus() {
            return repayStatus;
        }

        public String getProductName() {
            return productName;
        }
    }
}
