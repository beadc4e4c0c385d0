/*
 * Checks the storage permission screen of AuthorizationActivity and the engine's microphone
 * request. Before each test the activity is built and its newest dialog is kept as the screen,
 * whose views are found by resource name through MResource. The player's choice is made by
 * clicking dialog buttons, and answerPermissions then answers the pending system request with the
 * chosen grants. Each outcome is read from the next started activity, the newest dialog, or the
 * messages the engine received.
 */
package com.dravirel.xjhx;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.dravirel.xjhx.TestSupport.answerPermissions;
import static com.dravirel.xjhx.TestSupport.app;
import static com.dravirel.xjhx.TestSupport.game;
import static com.dravirel.xjhx.TestSupport.sdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.zalbezo.tool.MResource;
import com.zalbezo.tool.SharedPreferencesUtils;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private AuthorizationActivity activity;
    /**
     * The dialog shown at startup; prompts opened later are separate dialogs fetched with
     * ShadowDialog.
     */
    private Dialog screen;

    @Before
    public void openStorageScreen() {
        activity = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        screen = ShadowDialog.getLatestDialog();
    }

    private View view(String id) {
        return screen.findViewById(MResource.getIdByName(activity, "id", id));
    }

    private AlertDialog prompt(String message) {
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Compares the prompt text with the string resource named by message, so the tests follow
        // the resource text.
        assertEquals(activity.getString(MResource.getIdByName(activity, "string", message)), shadowOf(prompt).getMessage());
        return prompt;
    }

    private void assertGameOpened() {
        // Opening the game means the next started activity is UnityPlayerActivity.
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grantingStorageOpensTheGame() {
        assertTrue(screen.isShowing());
        assertEquals(View.VISIBLE, view("iv_logo").getVisibility());
        assertEquals(View.VISIBLE, view("iv_logo_sm").getVisibility());

        view("btn_next").performClick();
        answerPermissions(activity, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);

        assertGameOpened();
        // Granting both storage permissions stores PermissionFail as false and closes the screen.
        assertEquals(false, SharedPreferencesUtils.getParam(app(), "PermissionFail", true));
        assertFalse(screen.isShowing());
    }

    @Test
    public void partlyGrantedOrDeniedStorageAsksAgainWithTheRationale() {
        // With the rationale flags set, a denial counts as one that may be asked again, so the
        // rationale prompt appears and its positive button asks again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        view("btn_next").performClick();
        answerPermissions(activity);
        prompt("permission_message_permission_rationale").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Granting only READ still counts as not granted: the rationale comes back and the screen
        // stays open.
        answerPermissions(activity, READ_EXTERNAL_STORAGE);
        prompt("permission_message_permission_rationale");
        assertTrue(screen.isShowing());
    }

    @Test
    public void storageDeniedForGoodSendsThePlayerToSettings() {
        view("btn_next").performClick();
        // Without the rationale flags, a denial counts as final and brings up the failed prompt.
        answerPermissions(activity);
        AlertDialog prompt = prompt("permission_message_permission_failed");

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The positive button opens this app's details page in system settings.
        assertEquals("package:com.zalbezo.xjhx.es", settings.getDataString());

        // The first click closed the prompt, so it is shown again to try the negative button,
        // which finishes the activity.
        prompt.show();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeOpensTheGame() {
        view("btn_close").performClick();
        assertGameOpened();
    }

    @Test
    public void backAsksBeforeLeaving() {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = prompt("exit_message");
        // On the exit prompt, the positive button only closes the prompt; the permission screen
        // stays.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(exit.isShowing());
        assertTrue(screen.isShowing());
    }

    @Test
    public void engineAsksForTheMicrophone() {
        UnityPlayerActivity game = game("en-US");
        sdk(game).callMethodCallback("RequestAudioPermission", "");
        // With nothing granted, the engine is sent "0" under SDKPlatform.
        answerPermissions(game);
        assertTrue(UnityPlayer.messages.contains(Arrays.asList("SDKPlatform", "RequestAudioPermission", "0")));

        shadowOf(app()).grantPermissions(RECORD_AUDIO);
        // Once RECORD_AUDIO is held, a second request answers "1" without asking, which is why no
        // answerPermissions follows.
        sdk(game).callMethodCallback("RequestAudioPermission", "");
        assertTrue(UnityPlayer.messages.contains(Arrays.asList("SDKPlatform", "RequestAudioPermission", "1")));
    }
}
