/*
 * Sends form POSTs through one shared OkHttp client and hands the outcome back on the main thread.
 * post flattens the map into a form body and enqueues the call on OkHttp's threads. It then
 * reposts either the body text or the failure to the main looper, so EyouCallBack implementations
 * may touch views.
 */
package com.zalbezo.tool;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EyouHttpUtil {
    /**
     * One client for all calls, so connections and threads are reused between requests.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts the map as a form, asynchronously; the callback runs on the main thread.
     */
    public static void post(String url, Map<String, String> params, final EyouCallBack callBack) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value goes out as an empty field, matching ZalbeZoUtil.spliceParam.
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        LogUtil.d("post " + url + " " + params);
        Request request = new Request.Builder().url(url).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The id passed to callbacks is always 0 from this class.
                        callBack.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the network thread, because reading it on the main
                // thread would block or throw; an HTTP error status still arrives through
                // onResponse.
                final String body = response.body().string();
                // Closing frees the connection; the text is already held in body.
                response.close();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResponse(body, 0);
                    }
                });
            }
        });
    }
}
