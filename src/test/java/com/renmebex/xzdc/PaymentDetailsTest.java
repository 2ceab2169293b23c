/*
 * Follows one book bought with money. PaymentDetails shows the media and its price and hands off
 * to PaymentGateway with FLAG_ACTIVITY_FORWARD_RESULT. The gateway's second payment method opens
 * the provider's page on the backend. Coming back without paying lands on PaymentFailed, with the
 * order still unpaid on the server.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** One media bought with money: PaymentDetails hands it to PaymentGateway; the order stays unpaid. */
public class PaymentDetailsTest extends AppTestBase {

    @Test
    public void aSingleMediaPurchaseEndsUnpaid() {
        User user = signIn("pay-media@example.com");
        Media book = new Media("B101", "The Little Guide", "A pocket book of simple habits.", "", "", "0", "0", "0", "book");
        PaymentDetails details = Robolectric.buildActivity(PaymentDetails.class,
                new Intent(context(), PaymentDetails.class).putExtra("media", book)).setup().get();
        // The whole screen text is matched: the heading, the title, a 20-character word, the price
        // 10.0 and the Pay button.
        assertTrue(screen(details), screen(details).matches("Payment details\nThe Little Guide\n\\w{20}\n10\\.0\nPay\n"));

        details.findViewById(R.id.pay_button).performClick();
        Intent toGateway = shadowOf(details).getNextStartedActivity();
        // PaymentDetails finishes once it has started the gateway, and the flags are exactly
        // FORWARD_RESULT, so the gateway's result goes to whatever started PaymentDetails.
        assertTrue(details.isFinishing());
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, toGateway.getFlags());
        ActivityController<PaymentGateway> controller = Robolectric.buildActivity(PaymentGateway.class, toGateway).setup();
        PaymentGateway gateway = controller.get();
        assertTrue(screen(gateway), screen(gateway).contains("The Little Guide\nSGD10.00\nWeChat Pay\nGKash\n"));

        ((RecyclerView) gateway.findViewById(R.id.payment_methods)).getChildAt(1).performClick();
        gateway.findViewById(R.id.pay_button).performClick();
        waitFor("the GKash page", () -> shadowOf(gateway).peekNextStartedActivity() != null);
        Uri page = shadowOf(gateway).getNextStartedActivity().getData();
        // The page is the backend's pay path once the query is stripped. v_amount 1000 goes with
        // the SGD10.00 shown, and v_cartid names the one order the backend lists as unpaid.
        assertEquals(backend().url() + "gkash/pay", page.buildUpon().clearQuery().build().toString());
        String order = page.getQueryParameter("v_cartid");
        assertEquals("1000", page.getQueryParameter("v_amount"));
        assertEquals(List.of(order), backend().unpaidOrders(user.getUser_id()));

        // Pausing and resuming the gateway acts as the return from the payment page. The order was
        // never paid, so the gateway starts PaymentFailed.
        controller.pause().resume(); // back from the payment page, nothing paid
        waitFor("the result", () -> shadowOf(gateway).peekNextStartedActivity() != null);
        PaymentFailed failed = Robolectric.buildActivity(PaymentFailed.class, shadowOf(gateway).getNextStartedActivity()).setup().get();
        // The failure screen must name the same order id.
        assertTrue(screen(failed), screen(failed).contains(order + "\n"));
        assertTrue(screen(failed), screen(failed).contains("Payment not received\n"));
    }
}
