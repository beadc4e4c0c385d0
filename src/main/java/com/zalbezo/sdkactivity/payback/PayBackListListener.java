/*
 * Result callback for fetching the repay list: onPayBackList delivers the orders plus the value
 * inserted into the dialog's tip, and onError delivers a message, which the dialog only logs.
 */
package com.zalbezo.sdkactivity.payback;

import java.util.List;

public interface PayBackListListener {
    void onPayBackList(List<PayBackInfo.PayBackOrder> orders, String tipsValue);
    void onError(String message);
}
