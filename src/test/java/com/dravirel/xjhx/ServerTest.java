/*
 * Checks the SDK delegate's server calls against the shared server the TestSupport helpers start.
 * The calls covered are login, tracking of extend data, server flags, the store link, free
 * purchases and the Facebook user upload. A fresh game activity is built before each test. Each
 * check takes the request count as a mark, calls the delegate as the engine would, then waits for
 * matching logged lines or uses noneAfter to prove no line was sent. Engine replies are read from
 * UnityPlayer.messages.
 */
package com.dravirel.xjhx;

import static com.dravirel.xjhx.TestSupport.app;
import static com.dravirel.xjhx.TestSupport.awaitRequest;
import static com.dravirel.xjhx.TestSupport.game;
import static com.dravirel.xjhx.TestSupport.login;
import static com.dravirel.xjhx.TestSupport.message;
import static com.dravirel.xjhx.TestSupport.noneAfter;
import static com.dravirel.xjhx.TestSupport.requests;
import static com.dravirel.xjhx.TestSupport.sdk;
import static com.dravirel.xjhx.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.zalbezo.facebook.FacebookUserInfoSync;
import com.zalbezo.tool.SharedPreferencesUtils;

import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    private UnityPlayerActivity game;

    @Before
    public void startGame() {
        game = game("en-US");
    }

    @Test
    public void loginGivesTheServersUidAndRemembersItUntilLoginOut() throws Exception {
        int mark = requests().size();
        String uid = login(game, "device-login");
        awaitRequest(mark, "device_login.php", "device_id=device-login");
        // The uid the engine heard is also stored under "uid".
        assertEquals(uid, SharedPreferencesUtils.getParam(app(), "uid", ""));

        mark = requests().size();
        // The same device logging in again reuses the stored uid and makes no request.
        assertEquals(uid, login(game, "device-login"));
        assertTrue(noneAfter(mark, "device_login.php"));

        // After LoginOut the next login goes back to the server, which gives the same uid for the
        // same device.
        sdk(game).callMethodCallback("LoginOut", "");
        assertEquals(uid, login(game, "device-login"));
        awaitRequest(mark, "device_login.php", "device_id=device-login");
    }

    @Test
    public void aRefusedOrFailedLoginTellsTheEngineNothing() throws Exception {
        int before = UnityPlayer.messages.size();
        int mark = requests().size();
        // No ANDROID_ID is set in this test, so device_id goes out empty; no LoginRequest message
        // may reach the engine.
        sdk(game).callMethodCallback("LoginRequest", "");
        awaitRequest(mark, "device_login.php", "device_id=,");
        settle();
        assertNull(message(before, "LoginRequest"));

        String server = System.getProperty("zalbezo.base_url");
        // Binding to port 0 and closing the socket leaves a port where connections fail, which
        // simulates a login whose request cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("zalbezo.base_url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        try {
            sdk(game).callMethodCallback("LoginRequest", "");
            settle();
        } finally {
            // Restored in finally so later tests still reach the shared server.
            System.setProperty("zalbezo.base_url", server);
        }
        assertNull(message(before, "LoginRequest"));
    }

    @Test
    public void choosingAServerFetchesTheFlagsAndTracksTheEvent() throws Exception {
        String uid = login(game, "device-103");
        int mark = requests().size();
        sdk(game).callMethodCallback("SubmitExtendData", "{\"type\":\"103\",\"role_id\":\"r103\",\"real_server\":\"s103\"}");

        // Type 103 asks service_info.php with server, role and uid; the flags in the reply then
        // show as IsShowFB 2 and SupportOtherPay 1.
        awaitRequest(mark, "service_info.php", "server_id=s103", "role_id=r103", "uid=" + uid);
        TestSupport.idleUntil(() -> sdk(game).CallIntFunc("IsShowFB", "") == 2);
        assertEquals(1, sdk(game).CallIntFunc("SupportOtherPay", ""));
        awaitRequest(mark, "track.php", "event=game_completed", "count=0", "role_id=r103");
    }

    @Test
    public void otherExtendDataTypesTrackTheirEvents() {
        int mark = requests().size();
        // Type 104 tracks level_up with role_level as count, 106 tracks game_login_completed and
        // 107 tracks role_completed. Type 105 and a 106 without real_server send nothing.
        sdk(game).callMethodCallback("SubmitExtendData", "{\"type\":\"104\",\"role_id\":\"r104\",\"real_server\":\"s1\",\"role_level\":12}");
        sdk(game).callMethodCallback("SubmitExtendData", "{\"type\":\"106\",\"role_id\":\"r106\",\"real_server\":\"s1\"}");
        sdk(game).callMethodCallback("SubmitExtendData", "{\"type\":\"107\",\"role_id\":\"r107\",\"real_server\":\"s1\"}");
        sdk(game).callMethodCallback("SubmitExtendData", "{\"type\":\"105\",\"role_id\":\"r105\",\"real_server\":\"s1\"}");
        sdk(game).callMethodCallback("SubmitExtendData", "{\"type\":\"106\",\"role_id\":\"rNoServer\"}");

        awaitRequest(mark, "track.php", "event=level_up", "count=12", "role_id=r104");
        awaitRequest(mark, "track.php", "event=game_login_completed", "count=0", "role_id=r106");
        awaitRequest(mark, "track.php", "event=role_completed", "role_id=r107");
        assertTrue(noneAfter(mark, "r105"));
        assertTrue(noneAfter(mark, "rNoServer"));
    }

    @Test
    public void openAppStoreOpensTheStorePageAndTracksIt() {
        int mark = requests().size();
        sdk(game).callMethodCallback("OpenAppStore", "");
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=com.zalbezo.xjhx.es", store.getDataString());
        // Before any server is chosen the role, server and uid fields go out empty.
        awaitRequest(mark, "track.php", "event=store_gift", "role_id=, server_id=, uid=}");

        // Choosing a server (type 103) stores role and server, which the next store_gift event
        // then carries.
        sdk(game).callMethodCallback("SubmitExtendData", "{\"type\":\"103\",\"role_id\":\"rGift\",\"real_server\":\"sGift\"}");
        sdk(game).callMethodCallback("OpenAppStore", "");
        awaitRequest(mark, "track.php", "event=store_gift", "role_id=rGift", "server_id=sGift");
    }

    @Test
    public void freePurchaseIsGrantedOnceAnOrder() throws Exception {
        String uid = login(game, "device-free");
        String purchase = "{\"serverId\":\"s1\",\"roleid\":\"r1\",\"product\":\"Gems\",\"amount\":\"9.9\",\"cpOrderId\":\"cp-free-1\",\"googleSku\":\"com.zalbezo.rzhp.30\"}";
        int mark = requests().size();
        sdk(game).callMethodCallback("FreePurchase", purchase);
        // All of the engine's fields go to free_purchase.php, with cpOrderId sent both as
        // cp_order_id and as ctext.
        awaitRequest(mark, "free_purchase.php", "cp_order_id=cp-free-1", "ctext=cp-free-1", "sku=com.zalbezo.rzhp.30", "amount=9.9", "product=Gems", "uid=" + uid);
        TestSupport.idleUntil(() -> "Recharge successful".equals(ShadowToast.getTextOfLatestToast()));

        // The same cpOrderId a second time is answered 409, so each order is granted only once.
        sdk(game).callMethodCallback("FreePurchase", purchase);
        TestSupport.idleUntil(() -> "Recharge failed:409".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void facebookUserInfoIsPostedUntilTheServerKeepsIt() {
        HashMap<String, String> user = new HashMap<>();
        user.put("Client_id", "app-1");
        user.put("Client_secret", "secret-1");
        user.put("id", "fb-7");
        user.put("name", "Ann");
        int mark = requests().size();
        new FacebookUserInfoSync(game, user).uploadUserInfo();
        awaitRequest(mark, "facebook_user_info.php", "id=fb-7", "name=Ann");
        // Once the server keeps the user, the id is saved under "id", and a later upload with that
        // id sends nothing.
        TestSupport.idleUntil(() -> "fb-7".equals(SharedPreferencesUtils.getParam(game, "id", "")));
        mark = requests().size();
        new FacebookUserInfoSync(game, user).uploadUserInfo();
        assertTrue(noneAfter(mark, "facebook_user_info.php"));

        // With no id the saved value can never match, so every upload posts again: two more
        // requests after the mark.
        user.remove("id");
        new FacebookUserInfoSync(game, user).uploadUserInfo();
        awaitRequest(mark, "facebook_user_info.php", "name=Ann");
        settle();
        new FacebookUserInfoSync(game, user).uploadUserInfo();
        // Copied because the lambda needs an effectively final value.
        int from = mark;
        TestSupport.idleUntil(() -> TestSupport.requestsAfter(from).stream().filter(l -> l.contains("facebook_user_info")).count() == 2);
    }
}
