/*
 * Stand-in for the Facebook SDK (a sign-in service whose servers are not here), with only the
 * members that FacebookManager calls. Login, share and game-request dialogs start FacebookActivity
 * for a result; CallbackManager hands that result to the registered callback.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * An "error" extra in the result gives onError, RESULT_OK onSuccess, anything else onCancel.
 */
public class CallbackManager {
    private final Map<Integer, Registered<?>> callbacks = new HashMap<>();

    public interface ResultParser<RESULT> {
        RESULT parse(Intent data);
    }

    public <RESULT> void register(int requestCode, FacebookCallback<RESULT> callback, ResultParser<RESULT> parser) {
        callbacks.put(requestCode, new Registered<>(callback, parser));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registered<?> registered = callbacks.get(requestCode);
        if (registered == null) {
            return false;
        }
        registered.deliver(resultCode, data == null ? new Intent() : data);
        return true;
    }

    private static final class Registered<RESULT> {
        private final FacebookCallback<RESULT> callback;
        private final ResultParser<RESULT> parser;

        Registered(FacebookCallback<RESULT> callback, ResultParser<RESULT> parser) {
            this.callback = callback;
            this.parser = parser;
        }

        void deliver(int resultCode, Intent data) {
            if (data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(parser.parse(data));
            } else {
                callback.onCancel();
            }
        }
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
