/*
 * Declares no methods; it only marks a listener type.
 */
package com.zalbezo.gp.listener;

public interface OnSkuDetailsListener {
}
