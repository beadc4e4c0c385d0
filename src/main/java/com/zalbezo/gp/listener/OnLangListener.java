/*
 * Called once a language has been picked in the language dialog.
 */
package com.zalbezo.gp.listener;

public interface OnLangListener {
    void onSuccess();
}
