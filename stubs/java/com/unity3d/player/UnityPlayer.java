/*
 * Stand-in for the Unity engine, which is not here. The engine hears the SDK only through
 * UnitySendMessage: this stand-in logs each message and keeps it, as
 * [gameObject, method, message], in a list that a caller can read.
 */
package com.unity3d.player;

import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static final List<List<String>> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
        messages.add(Arrays.asList(gameObject, method, message));
    }
}
