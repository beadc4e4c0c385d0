/*
 * Stand-in for the Facebook SDK (a sign-in service whose servers are not here), with only the
 * members that FacebookManager calls. Login, share and game-request dialogs start FacebookActivity
 * for a result; CallbackManager hands that result to the registered callback.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "me" request: the asked fields that the token's user has. Without a token the object is
 * null and the response carries an error.
 */
public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null) {
                    callback.onCompleted(null, new GraphResponse("no access token"));
                    return;
                }
                JSONObject me = new JSONObject();
                try {
                    // Without a fields parameter only id is looked up, whereas the Graph API's /me
                    // also gives name by default.
                    for (String field : parameters.getString("fields", "id").split(",")) {
                        if (accessToken.user.containsKey(field)) {
                            me.put(field, accessToken.user.get(field));
                        }
                    }
                } catch (JSONException e) {
                    callback.onCompleted(null, new GraphResponse(e.toString()));
                    return;
                }
                callback.onCompleted(me, new GraphResponse(null));
            }
        });
    }
}
