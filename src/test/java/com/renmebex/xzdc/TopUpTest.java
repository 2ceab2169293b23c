/*
 * Walks key top-ups under Robolectric from TopUp through PaymentGateway to PaymentFailed or
 * PaymentApproved. A card or custom amount on TopUp starts PaymentGateway with its extras.
 * Choosing a method row and pressing pay starts an outside page or app, and on resuming, the
 * gateway reads the order's record and starts a result screen. ActivityController replays that
 * leave-and-return lifecycle. backend marks orders paid between passes, and key counts are read
 * from both Utils and backend's currency map.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

/** Job 42: top up keys, TopUp → PaymentGateway → the provider → PaymentFailed / PaymentApproved. */
public class TopUpTest extends AppTestBase {

    @Test
    public void tenKeysShowTheUnpaidOrderThenApprovedOnceThePaymentArrives() {
        User user = signIn("topup10@example.com");
        TopUp topUp = Robolectric.buildActivity(TopUp.class, new Intent(context(), TopUp.class).putExtra("user", user)).setup().get();
        // The ten-key card starts PaymentGateway, and that recorded intent is fed into
        // buildActivity.
        topUp.findViewById(R.id.tenCard).performClick();
        ActivityController<PaymentGateway> gateway = Robolectric.buildActivity(PaymentGateway.class,
                shadowOf(topUp).getNextStartedActivity()).setup();
        ((RecyclerView) gateway.get().findViewById(R.id.payment_methods)).getChildAt(1).performClick(); // GKash

        // The first pass runs while the order is still unpaid, so its record leads to
        // PaymentFailed. The order extra is the id that gets marked paid below.
        Intent failed = pay(gateway);
        String order = failed.getStringExtra("order");
        String shown = screen(Robolectric.buildActivity(PaymentFailed.class, failed).setup().get());
        assertTrue(shown, shown.contains(order) && shown.contains("SGD10.00") && shown.contains("GKash")
                && shown.contains(context().getString(R.string.payment_unpaid)));

        // markOrderPaid returns true for a known order. The second pay reuses the same controller
        // and now reads a paid record.
        assertTrue(backend.markOrderPaid(order));
        Intent approved = pay(gateway);
        assertEquals(PaymentApproved.class.getName(), approved.getComponent().getClassName());
        PaymentApproved screen = Robolectric.buildActivity(PaymentApproved.class, approved).setup().get();
        // Keys are credited asynchronously, so the local count is polled until it reaches 10.
        waitFor("the keys", () -> Utils.getKeysRecord(context()) == 10);
        assertTrue(screen(screen).contains(order));
        assertEquals(10, backend.currency(user.getUser_id()).get("xz_key"));
        Robolectric.buildActivity(PaymentApproved.class, approved).setup(); // the same approval opened again
        // The OkHttp dispatcher behind Retrofit counts running and queued calls. Waiting for zero
        // means the second screen's top-up request has been answered before the count is checked,
        // instead of passing only because that call was still pending.
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) APIClient.retrofit.callFactory()).dispatcher();
        waitFor("its top-up answer", () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        assertEquals("no keys twice for one order", 10, backend.currency(user.getUser_id()).get("xz_key"));
    }

    /**
     * Started without "user" (HomeFragment's snackbar, PreviewMedia): a custom amount; empty, over 500,
     * and a fraction after a card (it kept the card's 10 keys for 2.5) are refused.
     */
    @Test
    public void customAmountWithoutTheUserExtra() {
        signIn("topupcustom@example.com");
        TopUp topUp = Robolectric.buildActivity(TopUp.class).setup().get();
        // An empty amount is refused with top_up_dialog_warning and 501 is refused as over the 500
        // limit; neither starts an activity.
        custom(topUp, "");
        assertEquals(topUp.getString(R.string.top_up_dialog_warning), ShadowToast.getTextOfLatestToast());
        custom(topUp, "501");
        assertEquals(topUp.getString(R.string.payment_max_warn), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(topUp).getNextStartedActivity());
        topUp.findViewById(R.id.tenCard).performClick();
        // This drains the intent the card started, so the null check below sees only what the 2.5
        // entry would start.
        shadowOf(topUp).getNextStartedActivity();
        custom(topUp, "2.5");
        assertNull("10 keys for 2.5", shadowOf(topUp).getNextStartedActivity());

        custom(topUp, "25");
        String shown = screen(Robolectric.buildActivity(PaymentGateway.class, shadowOf(topUp).getNextStartedActivity()).setup().get());
        // The gateway shows the payment_body_pre text followed by 25, and SGD25.00.
        assertTrue(shown, shown.contains(topUp.getString(R.string.payment_body_pre) + 25) && shown.contains("SGD25.00"));
    }

    /** No method chosen; WeChat Pay without the WeChat app: the unpaid order's record is checked at once. */
    @Test
    public void payWithoutAMethodAndWithoutTheWeChatApp() {
        signIn("topupwx@example.com");
        // The gateway is started directly with amount, quantity and body extras, with no TopUp in
        // front.
        PaymentGateway gateway = Robolectric.buildActivity(PaymentGateway.class, new Intent(context(), PaymentGateway.class)
                .putExtra("amount", 20.0).putExtra("quantity", 20).putExtra("body", "XZDC keys x20")).setup().get();
        // With no row chosen, pay only shows select_payment_method and starts nothing.
        gateway.findViewById(R.id.pay_button).performClick();
        assertEquals(gateway.getString(R.string.select_payment_method), ShadowToast.getTextOfLatestToast());
        ((RecyclerView) gateway.findViewById(R.id.payment_methods)).getChildAt(0).performClick(); // WeChat Pay
        gateway.findViewById(R.id.pay_button).performClick();
        // Without the WeChat app, pay shows install_wx and goes straight to the record check,
        // which leads to PaymentFailed.
        waitFor("the payment record", () -> shadowOf(gateway).peekNextStartedActivity() != null);
        assertEquals(gateway.getString(R.string.install_wx), ShadowToast.getTextOfLatestToast());
        Intent failed = shadowOf(gateway).getNextStartedActivity();
        assertEquals(PaymentFailed.class.getName(), failed.getComponent().getClassName());
        assertEquals("WeChat Pay", failed.getStringExtra("payment_method"));
    }

    /** WeChat Pay with WeChat on the device: WeChat's answer, a cancel, reaches WXPayEntryActivity. */
    @Test
    public void aPaymentCancelledInWeChatShowsTheOrderCancelled() {
        signIn("topupwxpay@example.com");
        // installWeChat from LoginTest makes the gateway launch the com.tencent.mm package instead
        // of failing.
        LoginTest.installWeChat();
        ActivityController<PaymentGateway> gateway = Robolectric.buildActivity(PaymentGateway.class, new Intent(context(), PaymentGateway.class)
                .putExtra("amount", 10.0).putExtra("quantity", 10).putExtra("body", "XZDC keys x10")).setup();
        ((RecyclerView) gateway.get().findViewById(R.id.payment_methods)).getChildAt(0).performClick(); // WeChat Pay
        gateway.get().findViewById(R.id.pay_button).performClick();
        waitFor("WeChat", () -> shadowOf(gateway.get()).peekNextStartedActivity() != null);
        assertEquals("com.tencent.mm", shadowOf(gateway.get()).getNextStartedActivity().getComponent().getPackageName());
        // Pausing and stopping first, then delivering the cancel through
        // WXPayEntryActivity.onResp, then restarting, reproduces the order of leaving, answering
        // and coming back. The record check runs on that return.
        gateway.pause().stop();

        PayResp answer = new PayResp();
        answer.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(answer);
        gateway.restart().start().resume();
        waitFor("the payment record", () -> shadowOf(gateway.get()).peekNextStartedActivity() != null);
        String shown = screen(Robolectric.buildActivity(PaymentFailed.class, shadowOf(gateway.get()).getNextStartedActivity()).setup().get());
        assertTrue(shown, shown.contains(context().getString(R.string.payment_cancelled)));
    }

    /** The referral reward asked for on PaymentApproved's start is answered with HTTP 500. */
    @Test
    public void anErrorStatusForTheRewardSaysSoAndFreesTheScreen() {
        signIn("rewarderror@topup.test");
        // The redeemer flag makes PaymentApproved request the referral reward as it starts.
        Utils.setUserRedeemerFlag(context(), true);
        failingEach("updateReferralReward.php", () -> {
            PaymentApproved screen = Robolectric.buildActivity(PaymentApproved.class).setup().get();
            waitFor("the message", () -> screen.getString(R.string.server_process_reward_failed).equals(ShadowToast.getTextOfLatestToast()));
            // The extra second of idling lets the overlay's delayed hide run before its visibility
            // is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.GONE, screen.findViewById(R.id.progress_overlay).getVisibility());
        });
        // The flag survives every failed reward, so a later PaymentApproved start asks again.
        assertTrue("asked again on the next start", Utils.getUserRedeemerFlag(context()));
    }

    /** Done tapped before the reward's answer: the reward is kept and no dialog opens on the closed screen. */
    @Test
    public void doneBeforeTheRewardArrivesClosesTheScreenWithoutItsDialog() throws Exception {
        // The referrer's code is taken first. After the second signIn, the stored token belongs to
        // the redeemer, and that token is used for every call below.
        String code = signIn("referrer@topup.test").getReferral();
        User user = signIn("redeemer@topup.test");
        String jwt = Utils.getTokenFromShared(context()), order = "R" + System.nanoTime();
        APIClient.getUserService().processReferralCode(jwt, user.getUser_id(), code).execute();
        APIClient.getUserService().createGKOrder(jwt, user.getUser_id(), "XZDC keys x10", order, 1000, 10, "SGD").execute();
        assertTrue(backend.markOrderPaid(order));
        Utils.setUserRedeemerFlag(context(), true);
        PaymentApproved screen;
        // The screen is started and Done clicked while the lock on backend.replies() is held. Done
        // is meant to be handled before the reward's answer arrives.
        synchronized (backend.replies()) {
            screen = Robolectric.buildActivity(PaymentApproved.class).setup().get();
            screen.findViewById(R.id.done).performClick();
        }
        // The flag clears only once the reward has been processed, which happens after the screen
        // was already closed.
        waitFor("the reward", () -> !Utils.getUserRedeemerFlag(context()));
        assertTrue(screen.isFinishing());
        assertEquals(5, backend.currency(user.getUser_id()).get("xz_key"));
        // Getting null here means no dialog was opened on the finishing screen.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Opens the custom-amount dialog anew each time, types into the newest dialog and confirms.
     * Callers then read the toast or the started intent.
     */
    private static void custom(TopUp topUp, String amount) {
        topUp.findViewById(R.id.customCard).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.amountDialogEditText)).setText(amount);
        dialog.findViewById(R.id.amountDialogConfirm).performClick();
    }

    /** Pay, leave for the GKash page the stand-in serves, come back: the screen the record leads to. */
    private static Intent pay(ActivityController<PaymentGateway> gateway) {
        gateway.get().findViewById(R.id.pay_button).performClick();
        waitFor("the GKash page", () -> shadowOf(gateway.get()).peekNextStartedActivity() != null);
        Intent page = shadowOf(gateway.get()).getNextStartedActivity();
        // The launched page's URL must begin with backend.url() followed by gkash/pay?.
        assertTrue(page.getDataString(), page.getDataString().startsWith(backend.url() + "gkash/pay?"));
        // A full pause-to-resume cycle stands for returning from the page, and that return is what
        // triggers the record check.
        gateway.pause().stop().restart().start().resume();
        waitFor("the payment record", () -> shadowOf(gateway.get()).peekNextStartedActivity() != null);
        return shadowOf(gateway.get()).getNextStartedActivity();
    }
}
