/*
 * Stand-in for the Facebook SDK (a sign-in service whose servers are not here), with only the
 * members that FacebookManager calls. Login, share and game-request dialogs start FacebookActivity
 * for a result; CallbackManager hands that result to the registered callback.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity activity;
    private final int requestCode;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        callbackManager.register(requestCode, callback, new CallbackManager.ResultParser<RESULT>() {
            @Override
            public RESULT parse(Intent data) {
                return result(data);
            }
        });
    }

    public void show(CONTENT content) {
        activity.startActivityForResult(request(content).setClass(activity, FacebookActivity.class), requestCode);
    }

    protected abstract Intent request(CONTENT content);

    protected abstract RESULT result(Intent data);
}
