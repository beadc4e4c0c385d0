/*
 * A single no-argument callback that signals completion.
 */
package com.zalbezo.gp.listener;

public interface PayCompleteListener {
    void onComplete();
}
