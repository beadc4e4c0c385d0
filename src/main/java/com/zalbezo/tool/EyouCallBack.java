package com.zalbezo.tool;

import okhttp3.Call;

/**
 * Result of an EyouHttpUtil request, delivered on the main thread.
 */
public interface EyouCallBack {
    /**
     * Any HTTP answer, whatever its status code.
     */
    void onResponse(String response, int id);

    /**
     * The call itself failed.
     */
    void onError(Call call, Exception e, int id);
}
