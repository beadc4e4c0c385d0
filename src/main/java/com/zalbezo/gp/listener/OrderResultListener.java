/*
 * Receives the order server's raw answer body, or a bare failure.
 */
package com.zalbezo.gp.listener;

public interface OrderResultListener {
    void onSuccess(String orderInfo);
    void onFaile();
}
