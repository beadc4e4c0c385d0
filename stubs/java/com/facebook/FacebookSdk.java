/*
 * Stand-in for the Facebook SDK (a sign-in service whose servers are not here), with only the
 * members that FacebookManager calls. Login, share and game-request dialogs start FacebookActivity
 * for a result; CallbackManager hands that result to the registered callback.
 */
package com.facebook;

public final class FacebookSdk {
    /** The stand-in needs no set-up. */
    public static boolean isInitialized() {
        // Facebook's SDK answers false before initializing.
        return true;
    }
}
