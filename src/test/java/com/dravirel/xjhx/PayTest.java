/*
 * Drives the Google Play payment path through the SDK delegate that the engine calls. It uses the
 * test BillingClient, whose payNextFlow and addOwnedPurchase decide what a billing flow returns
 * and what the player owns, and the shared SDK server from TestSupport. Each test starts the game
 * activity and takes the current request count as a mark. It then triggers PayRequest or
 * SubmitExtendData and waits for logged request lines after the mark. Finally it checks toasts and
 * what Play still lists as owned; an empty owned() list is how the tests see that a purchase was
 * consumed.
 */
package com.dravirel.xjhx;

import static com.dravirel.xjhx.TestSupport.awaitRequest;
import static com.dravirel.xjhx.TestSupport.game;
import static com.dravirel.xjhx.TestSupport.idleUntil;
import static com.dravirel.xjhx.TestSupport.login;
import static com.dravirel.xjhx.TestSupport.noneAfter;
import static com.dravirel.xjhx.TestSupport.owned;
import static com.dravirel.xjhx.TestSupport.payRequest;
import static com.dravirel.xjhx.TestSupport.requests;
import static com.dravirel.xjhx.TestSupport.sdk;
import static com.dravirel.xjhx.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.pay.GooglePayManager;
import com.zalbezo.tool.SharedPreferencesUtils;
import com.zalbezo.utils.AesCrypto;
import com.zalbezo.utils.Base64Encoder;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The product that a pay_money of 199 maps to. The tests expect its order to carry
     * amount=19.9, so the engine's amount is ten times the price sent.
     */
    private static final String SKU_19_9 = "com.zalbezo.rzhp.60";

    @Test
    public void anUnpaidFlowGrantsNothingAndThePriceSetsTheArea() throws Exception {
        UnityPlayerActivity game = game("zh-TW");
        login(game, "device-unpaid");
        // The language is zh-TW before start, yet IsTWArea is still 0 after login, so the language
        // alone does not set it.
        assertEquals(0, sdk(game).CallIntFunc("IsTWArea", ""));
        // Only requests logged after this count can match later checks, so traffic from earlier
        // tests on the shared server is ignored.
        int mark = requests().size();
        sdk(game).callMethodCallback("PayRequest", payRequest("cp-unpaid", "199", ""));

        // A pay_money of 199 must become sku rzhp.60 and amount 19.9, and the engine's order
        // number is sent both as cp_order_id and as ctext.
        awaitRequest(mark, "google_order.php", "sku=" + SKU_19_9, "amount=19.9", "cp_order_id=cp-unpaid", "ctext=cp-unpaid");
        idleUntil(() -> sdk(game).CallIntFunc("IsTWArea", "") == 1);
        // Without payNextFlow the billing flow brings back no purchase, so no verify request may
        // follow and nothing may stay owned.
        assertTrue(noneAfter(mark, "google_verify.php"));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void aPaidFlowIsVerifiedOnceAndConsumed() throws Exception {
        UnityPlayerActivity game = game("en-US");
        String uid = login(game, "device-paid");
        // Makes the next billing flow return a purchase, which the SDK must then verify with the
        // server.
        BillingClient.payNextFlow();
        int mark = requests().size();
        sdk(game).callMethodCallback("PayRequest", payRequest("cp-paid", "199", ""));

        // The verify request must carry the store's currency and region and a receipt token.
        String order = awaitRequest(mark, "google_verify.php", "pay_currency=USD", "pay_account_region=US", "receipt_token=");
        // The server-issued order id (EY followed by digits) is kept so the same order can be
        // owned again below.
        String eyOrderId = order.replaceAll(".*ey_order_id=(EY[0-9]+).*", "$1");
        idleUntil(() -> "Recharge successful".equals(ShadowToast.getTextOfLatestToast()));
        awaitRequest(mark, "track.php", "event=pay", "count=19.9", "uid=" + uid);
        // Tracking a successful top-up also stores af_report_topup as "1".
        assertEquals("1", SharedPreferencesUtils.getParam(game, "af_report_topup", "0"));
        assertTrue(owned().isEmpty());

        // Owning a purchase again with the already granted order id makes the next PayRequest
        // verify it first. The server answers 409, and the test still expects the purchase to be
        // consumed.
        BillingClient.addOwnedPurchase(SKU_19_9, eyOrderId, "USD$19.9");
        sdk(game).callMethodCallback("PayRequest", payRequest("cp-paid-2", "199", ""));
        idleUntil(() -> "Recharge failed:409:order already granted".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void ownedPurchasesOfOtherSkusPlaceOneOrder() throws Exception {
        UnityPlayerActivity game = game("en-US");
        login(game, "device-owns-two");
        // Two owned purchases for SKUs other than the one asked for (pay_money 499, which maps to
        // rzhp.150) must neither block the new order nor duplicate it.
        BillingClient.addOwnedPurchase("com.zalbezo.rzhp.30", "EY1", "USD$9.9");
        BillingClient.addOwnedPurchase(SKU_19_9, "EY2", "USD$19.9");
        int mark = requests().size();
        sdk(game).callMethodCallback("PayRequest", payRequest("cp-one", "499", ""));
        awaitRequest(mark, "google_order.php", "sku=com.zalbezo.rzhp.150", "cp_order_id=cp-one");
        settle();
        // Counted after settle, so a late second order would still show up.
        assertEquals(1, TestSupport.requestsAfter(mark).stream().filter(line -> line.contains("google_order.php")).count());
    }

    @Test
    public void aBadSkuOrAMissingFieldPlacesNoOrder() {
        UnityPlayerActivity game = game("en-US");
        int mark = requests().size();
        // A product id of "0" is refused with this toast before any request is sent.
        sdk(game).callMethodCallback("PayRequest", payRequest("cp-zero", "199", "0"));
        assertEquals("sku不能为0或则NULL", ShadowToast.getTextOfLatestToast());
        // Clears the toast so the next assertion cannot pass on the previous one.
        ShadowToast.reset();
        // A product id made only of a space is refused the same way, so the check ignores blanks.
        sdk(game).callMethodCallback("PayRequest", payRequest("cp-blank", "123", " "));
        assertEquals("sku不能为0或则NULL", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // With order_num and appstore_product_id absent, the request is dropped without any toast.
        sdk(game).callMethodCallback("PayRequest", "{\"product_name\":\"Gems\",\"real_server\":\"s5\",\"role_id\":\"r5\",\"pay_money\":199}");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(noneAfter(mark, "google_order.php"));
    }

    @Test
    public void anOwnedPreRegistrationRewardIsClaimedWhenAServerIsChosen() {
        UnityPlayerActivity game = game("en-US");
        int mark = requests().size();
        // Choosing a server (type 103) while no pre-registration reward is owned tracks the event
        // but claims nothing.
        sdk(game).callMethodCallback("SubmitExtendData", "{\"type\":\"103\",\"role_id\":\"rPre0\",\"real_server\":\"s1\"}");
        awaitRequest(mark, "track.php", "role_id=rPre0");
        assertTrue(noneAfter(mark, "google_prereg_reward.php"));

        // Owning the pre-registration SKU, even without an order id or price, is enough for the
        // next server choice to post a payload to google_prereg_reward.php and then consume it.
        BillingClient.addOwnedPurchase("com.zalbezo.cdg.es.pre", null, null);
        sdk(game).callMethodCallback("SubmitExtendData", "{\"type\":\"103\",\"role_id\":\"rPre1\",\"real_server\":\"s1\"}");
        awaitRequest(mark, "google_prereg_reward.php", "payload=");
        idleUntil(() -> owned().isEmpty());
    }

    @Test
    public void verifyAnswersDecideWhetherThePurchaseIsConsumed() throws Exception {
        game("en-US");
        // handleVerifyResponse is private, so it is called by reflection, each time with a newly
        // owned purchase.
        Method handle = GooglePayManager.class.getDeclaredMethod("handleVerifyResponse", String.class, Purchase.class);
        handle.setAccessible(true);
        // Status 1, and status 0 with code 409 or 466, all end in consumption; each pass owns a
        // fresh purchase and expects it gone.
        for (String answer : Arrays.asList("{\"status\":\"1\"}", "{\"status\":\"0\",\"code\":\"409\"}", "{\"status\":\"0\",\"code\":\"466\"}")) {
            handle.invoke(GooglePayManager.getInstance(), answer, BillingClient.addOwnedPurchase(SKU_19_9, "EY1", "USD$1.0"));
            assertTrue(answer, owned().isEmpty());
        }
        // Any other failure code leaves the purchase owned and puts code and message in the toast,
        // here "Recharge failed:500:busy".
        handle.invoke(GooglePayManager.getInstance(), "{\"status\":\"0\",\"code\":\"500\",\"message\":\"busy\"}", BillingClient.addOwnedPurchase(SKU_19_9, "EY1", "USD$1.0"));
        assertEquals("Recharge failed:500:busy", ShadowToast.getTextOfLatestToast());
        assertEquals(1, owned().size());

        List<String> heard = new ArrayList<>();
        // With a listener set, code 466 is reported as a failure even though the purchase is
        // consumed.
        GooglePayManager.getInstance().setPayListener(new OnGooglePayListener() {
            @Override
            public void onSuccess() {
                heard.add("success");
            }

            @Override
            public void onFaile() {
                heard.add("failure");
            }
        });
        handle.invoke(GooglePayManager.getInstance(), "{\"status\":\"0\",\"code\":\"466\"}", BillingClient.addOwnedPurchase(SKU_19_9, "EY1", "USD$1.0"));
        settle();
        // The manager is a singleton, so the listener is removed to keep it out of later tests.
        GooglePayManager.getInstance().setPayListener(null);
        assertEquals(Arrays.asList("failure"), heard);
    }

    @Test
    public void skuDetailsAreFilteredByCurrency() {
        game("en-US");
        ArrayList<String> skus = new ArrayList<>(Arrays.asList(SKU_19_9, "com.zalbezo.rzhp.150"));
        List<List<SkuDetails>> answers = new ArrayList<>();
        // Answers are appended in arrival order. The plain query returns both SKUs, the USD filter
        // keeps USD prices, and a currency no SKU has gives null rather than an empty list.
        GooglePayManager.getInstance().queryMoreSkuDetails(skus, answers::add);
        GooglePayManager.getInstance().queryMoreSkuDetailsFiltered(skus, "USD", answers::add);
        GooglePayManager.getInstance().queryMoreSkuDetailsFiltered(skus, "TWD", answers::add);
        idleUntil(() -> answers.size() == 3);
        assertEquals(2, answers.get(0).size());
        assertEquals("USD", answers.get(1).get(0).getPriceCurrencyCode());
        assertNull(answers.get(2));
    }

    @Test
    public void appstoreIdPrefersTheProductIdElseThePriceTable() {
        // A non-blank product id wins and is trimmed. Otherwise the price picks the SKU: 19.9
        // gives rzhp.60, 9.9 gives rzhp.30, and an unknown 20.0 gives "".
        assertEquals("com.zalbezo.custom", SDKDelegate.getAppstoreId("19.9", "  com.zalbezo.custom "));
        assertEquals(SKU_19_9, SDKDelegate.getAppstoreId("19.9", ""));
        assertEquals("com.zalbezo.rzhp.30", SDKDelegate.getAppstoreId("9.9", ""));
        assertEquals("", SDKDelegate.getAppstoreId("20.0", ""));
    }

    @Test
    public void aesAndBase64RoundTrip() throws Exception {
        AesCrypto aes = new AesCrypto();
        String text = "{\"sku\":\"com.zalbezo.cdg.es.pre\",\"role_id\":\"角色\"}";
        // The round trip must keep non-ASCII text intact, and an empty input encrypts to an empty
        // string.
        assertEquals(text, aes.decrypt(aes.encrypt(text)));
        assertEquals("", aes.encrypt(""));
        // Lengths 0, 1, 2 and 3 cover every Base64 padding case, and the longer string covers a
        // multi-block input; each must match java.util.Base64.
        for (String s : Arrays.asList("", "a", "ab", "abc", "any carnal pleasure.")) {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            assertEquals(Base64.getEncoder().encodeToString(bytes), Base64Encoder.encode(bytes));
        }
    }
}
