/*
 * Callback the adapter calls with the order whose repay label was tapped.
 */
package com.zalbezo.sdkactivity.payback;

public interface PayBackClickListener {
    void onPayBackClick(PayBackInfo.PayBackOrder order);
}
