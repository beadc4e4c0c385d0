/*
 * Stand-in for the Facebook SDK (a sign-in service whose servers are not here), with only the
 * members that FacebookManager calls. Login, share and game-request dialogs start FacebookActivity
 * for a result; CallbackManager hands that result to the registered callback.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

/**
 * Where the dialogs go. Facebook is not here, so on a device every request comes back
 * cancelled; tests hand in the results that Facebook would give.
 */
public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
