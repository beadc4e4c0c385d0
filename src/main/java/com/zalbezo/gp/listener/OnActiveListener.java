/*
 * Receives the four feature flags that initEyouServiceInfo reads from the server.
 */
package com.zalbezo.gp.listener;

public interface OnActiveListener {
    void onSuccess(boolean isFBshow, boolean isMorePayShow, boolean isFbEffectShow, boolean isEvalShow);
}
