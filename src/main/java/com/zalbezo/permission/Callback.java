/*
 * Declares a single no-argument completion notification, onComplete.
 */
package com.zalbezo.permission;

public interface Callback {
    void onComplete();
}
