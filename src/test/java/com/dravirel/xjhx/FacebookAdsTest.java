/*
 * Robolectric tests for the Facebook, rewarded-ad and store-page paths of the game activity. Each
 * Facebook call under test starts com.facebook.FacebookActivity for a result. answer plays back a
 * result Intent through the game activity, and the manager turns it into listener calls that Heard
 * appends, in order, to one shared list. The ad and payment tests drive the SDK with
 * callMethodCallback strings, as the engine would, and check the outgoing requests or started
 * Intents through TestSupport helpers.
 */
package com.dravirel.xjhx;

import static com.dravirel.xjhx.TestSupport.app;
import static com.dravirel.xjhx.TestSupport.awaitRequest;
import static com.dravirel.xjhx.TestSupport.game;
import static com.dravirel.xjhx.TestSupport.idleUntil;
import static com.dravirel.xjhx.TestSupport.login;
import static com.dravirel.xjhx.TestSupport.requests;
import static com.dravirel.xjhx.TestSupport.sdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.zalbezo.facebook.FacebookManager;
import com.zalbezo.gp.listener.OnFacebookInviteListener;
import com.zalbezo.gp.listener.OnFacebookLoginistener;
import com.zalbezo.gp.listener.OnFacebookShareListener;
import com.zalbezo.gp.listener.OnFacebookUserInfoistener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookAdsTest {
    /**
     * Every listener event of one test in arrival order; each test method gets a fresh instance
     * and so an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    /** Facebook's answer to the dialog the game activity started, back through the activity. */
    private static String answer(Activity game, int resultCode, Intent data) {
        // Takes the next start-for-result the activity recorded; the class check fails if the
        // manager launched anything other than the Facebook dialog.
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", request.intent.getComponent().getClassName());
        // Hands the result back to the activity as if the dialog had returned; the returned
        // message extra lets the invite test see what the request carried.
        shadowOf(game).receiveResult(request.intent, resultCode, data);
        return request.intent.getStringExtra("message");
    }

    /**
     * One class serves three listener types, so each kind of callback leaves a distinct entry.
     */
    private class Heard implements OnFacebookLoginistener, OnFacebookShareListener, OnFacebookUserInfoistener {
        @Override
        public void onSuccess() {
            heard.add("success");
        }

        @Override
        public void onSuccess(JSONObject user) {
            heard.add(user.toString());
        }

        @Override
        public void onCancel() {
            heard.add("cancel");
        }

        @Override
        public void onError(String error) {
            heard.add("error " + error);
        }
    }

    @Test
    public void facebookLoginUserInfoAndLogOut() {
        UnityPlayerActivity game = game("en-US");
        FacebookManager facebook = FacebookManager.getInstance();
        facebook.facebookLogin(game, new Heard());
        // A secret extra is supplied, yet the expected user JSON holds only id and name.
        answer(game, Activity.RESULT_OK, new Intent().putExtra("id", "42").putExtra("name", "Ann").putExtra("secret", "x"));
        assertNotNull(facebook.getCurrentAccessToken());
        facebook.getUserInfo(new Heard());
        // getUserInfo answers asynchronously, so the test idles until the second entry arrives.
        idleUntil(() -> heard.size() == 2);
        assertEquals(Arrays.asList("success", "{\"id\":\"42\",\"name\":\"Ann\"}"), heard);

        // Cancel, then error: heard gets "cancel" at index 2 and the wrapped FacebookException
        // text at 3, and neither leaves a token.
        facebook.facebookLogin(game, new Heard());
        answer(game, Activity.RESULT_CANCELED, null);
        facebook.facebookLogin(game, new Heard());
        answer(game, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals("error com.facebook.FacebookException: denied", heard.get(3));
        assertEquals("cancel", heard.get(2));
        assertNull(facebook.getCurrentAccessToken());

        facebook.facebookLogin(game, new Heard());
        // A successful result without a name still yields a token, which logOut then clears.
        answer(game, Activity.RESULT_OK, new Intent().putExtra("id", "43"));
        facebook.logOut();
        assertNull(facebook.getCurrentAccessToken());
        facebook.getUserInfo(new Heard());
        idleUntil(() -> heard.size() == 6);
        // Entry 4 is the success of the third login, so the no-token error lands at index 5.
        assertEquals("error no access token", heard.get(5));
    }

    @Test
    public void facebookShareAndInvite() {
        UnityPlayerActivity game = game("en-US");
        FacebookManager facebook = FacebookManager.getInstance();
        // Three shares cover success, a plain cancel, and a cancel result that carries an error
        // extra, which is reported as an error.
        facebook.share(game, "https://example.com/game", new Heard());
        answer(game, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        facebook.share(game, "https://example.com/game", new Heard());
        answer(game, Activity.RESULT_CANCELED, null);
        facebook.share(game, "https://example.com/game", new Heard());
        answer(game, Activity.RESULT_CANCELED, new Intent().putExtra("error", "offline"));
        assertEquals(Arrays.asList("success", "cancel", "error com.facebook.FacebookException: offline"), heard);

        // The message mixes %20 and + encodings; the dialog receives it decoded as "Join us now".
        facebook.invite(game, "Join%20us+now", new OnFacebookInviteListener() {
            @Override
            public void onSuccess(String requestId, List<String> recipients) {
                heard.add(requestId + " " + recipients);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String error) {
            }
        });
        String message = answer(game, Activity.RESULT_OK, new Intent().putExtra("request", "r9")
                .putStringArrayListExtra("to", new ArrayList<>(Arrays.asList("u1", "u2"))));
        assertEquals("Join us now", message);
        // Index 3, because the three share results fill entries 0 to 2.
        assertEquals("r9 [u1, u2]", heard.get(3));
    }

    @Test
    public void aRewardedVideoReportsItsReward() throws Exception {
        // With storage granted, AuthorizationActivity goes on to start the game, as LaunchTest
        // checks.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(AuthorizationActivity.class).setup();
        UnityPlayerActivity game = game("en-US");
        String uid = login(game, "device-ads");
        // Submits role rAd on server sAd so the reward event has a player to report.
        sdk(game).callMethodCallback("SubmitExtendData", "{\"type\":\"103\",\"role_id\":\"rAd\",\"real_server\":\"sAd\"}");
        // Counts the requests made so far; that count goes to awaitRequest along with the fields
        // the ad_reward track call must carry.
        int mark = requests().size();
        sdk(game).callMethodCallback("ShowAd", "{\"ad_id\":\"DailyReward\"}");
        // The expected fields match what IronSourceManager stored at show time: ad id, server,
        // role and the logged-in uid.
        awaitRequest(mark, "track.php", "event=ad_reward", "ad_id=DailyReward", "server_id=sAd", "role_id=rAd", "uid=" + uid);
    }

    @Test
    public void storeAndOtherPaymentPagesOpen() {
        UnityPlayerActivity game = game("en-US");
        sdk(game).callMethodCallback("OpenGooglePay", "");
        // OpenGooglePay opens the package's store page through a market: URI.
        assertEquals("market://details?id=com.zalbezo.xjhx.es", shadowOf(game).getNextStartedActivity().getDataString());

        sdk(game).callMethodCallback("SubmitExtendData", "{\"type\":\"103\",\"role_id\":\"rPay\",\"real_server\":\"sPay\"}");
        sdk(game).callMethodCallback("OtherPayRequest", "");
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        String url = page.getDataString();
        // Only the part from v2/ onward is compared; uid= is empty, and this test never logs in.
        assertEquals(url, "v2/pay/more_pay.php?game_id=130&server_id=sPay&role_id=rPay&uid=&channel=xj_eyou_test_tw", url.substring(url.indexOf("v2/")));
    }
}
