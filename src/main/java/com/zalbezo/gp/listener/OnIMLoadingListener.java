/*
 * Tells showIM's caller whether the customer-service page could be opened.
 */
package com.zalbezo.gp.listener;

public interface OnIMLoadingListener {
    void onSuccess();
    void onFaile();
}
