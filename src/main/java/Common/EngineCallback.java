/*
 * Delivers strings to the engine through UnitySendMessage, which calls the named method on the
 * named game object; DoString always targets SDKPlatform.
 */
package Common;

import com.unity3d.player.UnityPlayer;

/**
 * Sends results back to the engine.
 */
public class EngineCallback {
    private static final String GAME_OBJECT = "SDKPlatform";

    public static void Do(String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }

    public static void DoString(String method, String value) {
        Do(GAME_OBJECT, method, value);
    }
}
