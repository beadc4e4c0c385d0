/*
 * Each screen hands over to the next by the intent it starts, and follow builds that activity from
 * the intent. The language dialog's pick starts AuthorizationActivity. After storage is granted, a
 * second AuthorizationActivity starts the game activity. The engine's login is then driven by
 * running the main looper until UnityPlayer.messages holds an answer or five seconds pass.
 */
package com.dravirel.xjhx;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric (the Android host here) as a player would, printing what each
 * screen shows: the language list (the pick is -Dlang, by default the first), the storage
 * permission screen (the player allows it), then the game activity, where the engine logs in.
 * Run by the README's start command; surefire does not pick it up with the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Gives the login a fixed device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "start-device");
        EyouLangActivity launcher = Robolectric.buildActivity(EyouLangActivity.class).setup().get();
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("== " + launcher.getClass().getSimpleName() + ": " + shadowOf(languages).getTitle());
        ListView list = languages.getListView();
        int pick = 0;
        for (int i = 0; i < list.getCount(); i++) {
            // Each list row is matched to the same index in the zalbezo_langs array. The pick
            // stays 0 when no tag equals -Dlang and becomes the last match otherwise.
            String tag = launcher.getResources().getStringArray(launcher.getResources().getIdentifier("zalbezo_langs", "array", launcher.getPackageName()))[i];
            System.out.println("  [" + tag + "] " + list.getItemAtPosition(i));
            pick = tag.equals(System.getProperty("lang")) ? i : pick;
        }
        System.out.println("-> picks " + list.getItemAtPosition(pick));
        shadowOf(languages).clickOnItem(pick);

        Activity authorization = follow(launcher);
        Dialog permission = ShadowDialog.getLatestDialog();
        System.out.println("== " + authorization.getClass().getSimpleName() + ": " + texts(permission.getWindow().getDecorView()));
        System.out.println("-> allows storage");
        // Permissions are granted before a fresh AuthorizationActivity is built, so that one
        // starts the game activity; the first one's screen is only printed.
        shadowOf(authorization.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity game = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        UnityPlayerActivity unity = (UnityPlayerActivity) follow(game);
        System.out.println("== " + unity.getClass().getSimpleName() + " (the engine's activity), server " + System.getProperty("zalbezo.base_url", "from resources"));
        System.out.println("-> the engine calls LoginRequest");
        unity.getPlatform().callMethodCallback("LoginRequest", "");
        long end = System.currentTimeMillis() + 5000;
        while (UnityPlayer.messages.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        System.out.println("== the engine heard: " + (UnityPlayer.messages.isEmpty() ? "nothing (is the server stand-in up?)" : UnityPlayer.messages));
    }

    private static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // The started intent is passed on so its extras reach the new activity; a class that
            // cannot be found becomes an IllegalStateException.
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Collects text depth first. A TextView adds its text, and buttons count because they are
     * TextViews; other leaf views add nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
