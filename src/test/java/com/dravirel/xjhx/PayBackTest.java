/*
 * Robolectric tests for the payback dialog that lists refunded orders a player must repay. Helpers
 * find the dialog as the first one shown after a recorded count, read its views by resource name,
 * and render list rows through the adapter. Tests cover the dialog at login for an owing device,
 * row states, and the 7-day tip per language. They also cover repaying a row through billing and
 * payback_check, not reopening the dialog after a normal purchase, and the customer-service,
 * agreement, later and back controls in portrait and landscape.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.gson.Gson;
import com.zalbezo.gp.EyouSDK;
import com.zalbezo.pay.GooglePayManager;
import com.zalbezo.sdkactivity.payback.PayBackAdapter;
import com.zalbezo.sdkactivity.payback.PayBackInfo;
import com.zalbezo.tool.MResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayBackTest {

    /**
     * Counts every dialog shown so far, including ones already dismissed.
     */
    private static int shown() {
        return ShadowDialog.getShownDialogs().size();
    }

    /** The payback dialog shown after the first `before` dialogs. */
    private static Dialog payBackDialog(int before) {
        // Waits for a new dialog and takes the first one after the count, so earlier dialogs from
        // the same test are skipped.
        idleUntil(() -> shown() > before);
        return ShadowDialog.getShownDialogs().get(before);
    }

    private static View view(Dialog dialog, String id) {
        return dialog.findViewById(MResource.getIdByName(dialog.getContext(), "id", id));
    }

    private static TextView row(Dialog dialog, int position, String id) {
        ListView list = (ListView) view(dialog, "lv_pay_pack_list");
        // Builds the row fresh from the adapter with no recycled view, so it reflects the
        // adapter's current data.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(MResource.getIdByName(dialog.getContext(), "id", id));
    }

    private static String tip(Dialog dialog) {
        return ((TextView) view(dialog, "pay_back_tips_content_one_tv")).getText().toString();
    }

    private static String string(Activity activity, String name) {
        return activity.getString(MResource.getIdByName(activity, "string", name));
    }

    @Test
    public void loginShowsTheOrdersOwed() throws Exception {
        UnityPlayerActivity game = game("en-US");
        // The first login owes nothing; any dialog it causes is counted in before, so
        // payBackDialog finds the one from the owing login.
        login(game, "device-owes-nothing");
        settle();
        int before = shown();
        // Logging out lets the second login run the payback check again for another device.
        sdk(game).callMethodCallback("LoginOut", "");
        login(game, "payback-device");
        Dialog dialog = payBackDialog(before);

        // Two owed orders: row 0 can still be repaid and is clickable, while row 1 is already
        // repaid and is not.
        assertEquals(2, ((ListView) view(dialog, "lv_pay_pack_list")).getAdapter().getCount());
        assertEquals("1", row(dialog, 0, "tv_pay_back_order").getText().toString());
        assertEquals("60 Gems", row(dialog, 0, "tv_pay_back_product").getText().toString());
        assertEquals("Repay", row(dialog, 0, "tv_pay_back_operation").getText().toString());
        assertTrue(row(dialog, 0, "tv_pay_back_operation").isClickable());
        assertEquals("Repaid", row(dialog, 1, "tv_pay_back_operation").getText().toString());
        assertFalse(row(dialog, 1, "tv_pay_back_operation").isClickable());
        // The English tip joins the two resource halves around 7.
        assertEquals("Please repay the refunded orders below within 7 days.", tip(dialog));
    }

    @Test
    public void aRecycledRowWithoutAStatusCannotRepay() {
        UnityPlayerActivity game = game("en-US");
        // The second order has no repay_status at all.
        PayBackInfo info = new Gson().fromJson("{\"list\":[{\"repay_status\":\"0\"},{}]}", PayBackInfo.class);
        PayBackAdapter adapter = new PayBackAdapter(game, info.getOrders(), order -> { });
        // Row 1 is bound into the view made for row 0, so no clickable state from row 0 may
        // survive into a row without a status.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertFalse(row.findViewById(MResource.getIdByName(game, "id", "tv_pay_back_operation")).isClickable());
    }

    @Test
    public void theTipFollowsTheLanguage() {
        // Thai puts 7 between the halves with no spaces; Arabic puts the after-text first, then a
        // spaced 7, then the before-text.
        for (String lang : new String[] {"th-TH", "ar"}) {
            UnityPlayerActivity game = game(lang);
            int before = shown();
            // Called directly with server 0, role 0 and uid 300001, so no login is needed.
            EyouSDK.getInstance().eyouPayBack(game, "0", "0", "300001");
            String before7 = string(game, "pay_back_tips_content_one_before_text");
            String after7 = string(game, "pay_back_tips_content_one_after_text");
            assertEquals(lang.equals("ar") ? after7 + " 7 " + before7 : before7 + "7" + after7, tip(payBackDialog(before)));
        }
    }

    @Test
    public void repayingARowRefreshesTheDialog() throws Exception {
        UnityPlayerActivity game = game("en-US");
        int before = shown();
        login(game, "repay-device");
        Dialog dialog = payBackDialog(before);

        // Before payNextFlow, a click leaves the dialog showing.
        row(dialog, 0, "tv_pay_back_operation").performClick();
        settle();
        assertTrue(dialog.isShowing());

        int mark = requests().size();
        // After payNextFlow, the click goes through billing, and a payback_check request carries
        // order EY900003 and a purchase_token field.
        BillingClient.payNextFlow();
        row(dialog, 0, "tv_pay_back_operation").performClick();
        awaitRequest(mark, "payback_check.php", "ey_order_id=EY900003", "purchase_token=");
        // The dialog closes on success; three seconds of main-looper time then let a refreshed
        // dialog appear with row 0 marked Repaid.
        idleUntil(() -> !dialog.isShowing());
        int refreshed = shown();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Repaid", row(payBackDialog(refreshed), 0, "tv_pay_back_operation").getText().toString());

        // Verifying a purchase for the already repaid order shows PayBack Error:409 and still
        // leaves nothing owned.
        GooglePayManager.getInstance().verifyAndConsume(game, BillingClient.addOwnedPurchase("com.zalbezo.rzhp.30", "EY900003", "TWD$9.9"));
        idleUntil(() -> "PayBack Error:409".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void anOrdinaryPurchaseAfterTheDialogDoesNotReopenIt() throws Exception {
        UnityPlayerActivity game = game("en-US");
        int before = shown();
        login(game, "payback-device");
        // Later closes the dialog before a plain PayRequest runs.
        view(payBackDialog(before), "tv_pay_back_later").performClick();

        int mark = requests().size();
        BillingClient.payNextFlow();
        sdk(game).callMethodCallback("PayRequest", payRequest("cp-after-dialog", "199", ""));
        idleUntil(() -> "Recharge successful".equals(ShadowToast.getTextOfLatestToast()));
        // Extra looper time lets any delayed follow-up run before checking that no payback_list
        // request came after mark.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(noneAfter(mark, "payback_list.php"));
    }

    @Test
    public void customerServiceOpensWithThePlayer() throws Exception {
        UnityPlayerActivity game = game("en-US");
        int before = shown();
        login(game, "payback-device");
        // The customer-service icon opens the IM page with server 0, role 0 and the logged-in uid.
        view(payBackDialog(before), "iv_pay_pack_customer").performClick();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().endsWith("v2/service/im.php?game_id=130&server_id=0&role_id=0&uid=300001"));

        sdk(game).callMethodCallback("CallEyouGM", "");
        // CallEyouGM from the engine must open the very same page.
        assertEquals(page.getDataString(), shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void agreementLaterBackAndLandscape() {
        for (String lang : new String[] {"zh-TW", "en-US"}) {
            UnityPlayerActivity game = game(lang);
            int before = shown();
            EyouSDK.getInstance().eyouPayBack(game, "0", "0", "300001");
            Dialog dialog = payBackDialog(before);
            // The agreement link opens a WebView dialog whose region parameter is tw for zh-TW and
            // en for en-US.
            view(dialog, "tv_service_agreement").performClick();
            WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(MResource.getIdByName(game, "id", "web"));
            assertEquals("https://www.sdk-vendor.example/home/sdk/regTerms?region=" + (lang.equals("zh-TW") ? "tw" : "en"), shadowOf(web).getLastLoadedUrl());
            // Three history entries let the WebView go back, so one back press becomes a goBack
            // rather than closing the dialog.
            for (String page : new String[] {shadowOf(web).getLastLoadedUrl(), "privacy", "contact"}) {
                shadowOf(web).pushEntryToHistory(page);
            }
            ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // The key-down and key-up pair yields exactly one goBack.
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            view(dialog, "tv_pay_back_later").performClick();
            assertFalse(dialog.isShowing());
        }

        // +land makes later activities landscape, where the dialog's root layout is horizontal.
        RuntimeEnvironment.setQualifiers("+land");
        UnityPlayerActivity game = game("en-US");
        int before = shown();
        EyouSDK.getInstance().eyouPayBack(game, "0", "0", "300001");
        Dialog dialog = payBackDialog(before);
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(LinearLayout.HORIZONTAL, root.getOrientation());
        // With no WebView open, a back key-down alone closes the payback dialog.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
    }
}
