/*
 * Robolectric tests for the start-up chain and the engine bridge. EyouLangActivity asks for a
 * language or reuses the stored one. AuthorizationActivity needs storage and then opens
 * UnityPlayerActivity, which shows the splash and initialises the SDK parts. Language tests write
 * the "lang" preference directly and check that resources, the default locale and the engine's
 * GetLanguage answer follow it. The last tests check the default answers of the bridge queries and
 * how OBBPath picks a file.
 */
package com.dravirel.xjhx;

import static com.dravirel.xjhx.TestSupport.app;
import static com.dravirel.xjhx.TestSupport.game;
import static com.dravirel.xjhx.TestSupport.sdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;
import com.zalbezo.tool.MResource;
import com.zalbezo.tool.SharedPreferencesUtils;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import android.os.Looper;

import com.zalbezo.facebook.FacebookManager;
import com.zalbezo.gp.EyouSDK;
import com.zalbezo.pay.GooglePayManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchShowsTheLanguageListAndStoresThePick() {
        // With no stored language, setup opens EyouLang's dialog.
        EyouLangActivity activity = Robolectric.buildActivity(EyouLangActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Five entries from the zalbezo_langs array; the first is named in its own language.
        assertEquals(5, dialog.getListView().getCount());
        assertEquals("English (United States)", dialog.getListView().getItemAtPosition(0));

        // Position 2 holds zh-TW, which is what gets stored.
        shadowOf(dialog).clickOnItem(2);

        assertEquals("zh-TW", SharedPreferencesUtils.getParam(app(), "lang", ""));
        // A pick also moves on to the authorization step.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthorizationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedLanguageGoesStraightOnAndResourcesFollowIt() {
        // A stored tag skips the dialog entirely.
        SharedPreferencesUtils.setParam(app(), "lang", "es-ES");
        EyouLangActivity activity = Robolectric.buildActivity(EyouLangActivity.class).setup().get();

        assertEquals(AuthorizationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // lang_title resolves to the Spanish string, so the activity's resources follow the stored
        // tag.
        assertEquals("Idioma", activity.getString(MResource.getIdByName(activity, "string", "lang_title")));
        // The process default locale changes too, as LanContextWrapper.wrap sets it.
        assertEquals(Locale.forLanguageTag("es-ES"), Locale.getDefault());
    }

    @Test
    public void grantedStorageOpensTheGame() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both storage permissions already granted, the activity starts the game and finishes
        // itself.
        AuthorizationActivity activity = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();

        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gameActivityRunsSdkInitWithSplash() {
        // Cleared first, so the not-null check below proves this launch created the callback
        // manager.
        FacebookManager.callbackManager = null;
        UnityPlayerActivity activity = game("en-US");
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Right after launch the splash ImageView is the decor's last child.
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof ImageView);

        // Two seconds of main-looper time run the removal that SplashView posted.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof ImageView);
        assertNotNull(FacebookManager.callbackManager);
        boolean[] answered = {false};
        // A product-details query that gets an answer shows billing was set up during launch.
        GooglePayManager.getInstance().queryMoreSkuDetails(new ArrayList<>(Arrays.asList("com.zalbezo.rzhp.60")), list -> answered[0] = true);
        TestSupport.idleUntil(() -> answered[0]);
        // Customer service opens as an ACTION_VIEW Intent from the game activity.
        EyouSDK.getInstance().openCustomerService("1", "2", "3");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void engineGetsTheLanguageAndCanSwitchIt() {
        // th-TH is stored before launch, so the bridge should report that tag.
        SharedPreferencesUtils.setParam(app(), "lang", "th-TH");
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        sdk(controller.get()).callMethodCallback("GetLanguage", "");
        // The answer reaches the engine as a UnityPlayer message to SDKPlatform, not as a return
        // value, so the test waits for it.
        TestSupport.idleUntil(() -> UnityPlayer.messages.contains(Arrays.asList("SDKPlatform", "GetLanguage", "th-TH")));

        // SwitchLang opens the language list even though a language is stored.
        sdk(controller.get()).callMethodCallback("SwitchLang", "");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Position 1 is es-ES.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("es-ES", SharedPreferencesUtils.getParam(app(), "lang", ""));

        // The recreate comes back in the new language; the process stays.
        shadowOf(Looper.getMainLooper()).idle();
        // Reading through the controller picks up the recreated instance, whose resources now
        // resolve in Spanish.
        UnityPlayerActivity recreated = controller.get();
        assertEquals("Idioma", recreated.getString(MResource.getIdByName(recreated, "string", "lang_title")));
        sdk(recreated).callMethodCallback("GetLanguage", "");
        TestSupport.idleUntil(() -> UnityPlayer.messages.contains(Arrays.asList("SDKPlatform", "GetLanguage", "es-ES")));
    }

    @Test
    public void engineQueriesAnswerTheirDefaults() {
        SDKDelegate sdk = sdk(game("en-US"));
        // Defaults for a fresh game activity; CallBoolFunc answers false for a name it does not
        // handle, here "Anything".
        assertEquals(0, sdk.CallIntFunc("IsSaudiArea", ""));
        assertEquals(1, sdk.CallIntFunc("SupportAds", ""));
        assertEquals(0, sdk.CallIntFunc("GetFacebookActionCount", ""));
        assertEquals(0, sdk.CallIntFunc("IsShowFB", ""));
        assertEquals(0, sdk.CallIntFunc("SupportOtherPay", ""));
        assertEquals(Boolean.FALSE, sdk.CallBoolFunc("Anything", ""));
    }

    @Test
    public void obbPathIsTheNewestExistingFileElseTheLastTried() throws Exception {
        SDKDelegate sdk = sdk(game("en-US"));
        // The expansion-file folder under external storage, named after the package.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.zalbezo.xjhx.es");
        // With no file present, the answer is the main.0 name, the last one tried.
        assertEquals(new File(dir, "main.0.com.zalbezo.xjhx.es.obb").getPath(), sdk.CallStringFunc("OBBPath", ""));

        assertTrue(dir.mkdirs());
        // With versions 12 and 29 on disk, OBBPath picks 29, the newest existing file.
        assertTrue(new File(dir, "main.12.com.zalbezo.xjhx.es.obb").createNewFile());
        assertTrue(new File(dir, "main.29.com.zalbezo.xjhx.es.obb").createNewFile());
        assertEquals(new File(dir, "main.29.com.zalbezo.xjhx.es.obb").getPath(), sdk.CallStringFunc("OBBPath", ""));
    }
}
