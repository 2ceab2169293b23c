/*
 * Checks the purchase history opened from the profile: its top-up tab, its key-spend tab, a pull
 * to reload, and the receipt of a top-up. Records are made through the same UserService calls the
 * app uses, with backend.markOrderPaid reporting the order paid. A user with no records must see
 * both empty views. A refused top-up load must show the error view with its spinner gone.
 */
package com.renmebex.xzdc.lists;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.renmebex.xzdc.AppTestBase;
import com.renmebex.xzdc.PurchaseReceipt;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.retrofit.UserService;
import com.renmebex.xzdc.util.Utils;

/** Job 43: ProfileFragment → purchase history, its two tabs, a top-up's receipt. */
public class TransactionsListTest extends AppTestBase {

    @Test
    public void topUpsAndKeySpendsAreListedAndATopUpShowsItsReceipt() throws Exception {
        TransactionsList empty = open(signIn("history-none@example.com"));
        waitFor("the empty lists", () -> empty.findViewById(R.id.noContents).isShown() && empty.findViewById(R.id.xz_empty).isShown());

        User user = signIn("history@example.com");
        // The order id takes System.nanoTime, so it is unique within the test JVM, and the receipt
        // check can look for that exact id.
        String jwt = Utils.getTokenFromShared(context()), order = "HIST-" + System.nanoTime();
        UserService api = APIClient.getUserService();
        // The amount 2000 is in cents for 20 keys; it appears later as SGD20.00 both in the list
        // and on the receipt.
        api.createGKOrder(jwt, user.getUser_id(), "XZDC keys x20", order, 2000, 20, "SGD").execute();
        // The order is marked paid before the key top-up is recorded, so the history has a paid
        // top-up to list.
        backend.markOrderPaid(order);
        api.topUpKeysRecord(jwt, user.getUser_id(), 20).execute();
        api.insertXZPurchaseRecordWithKey(jwt, user.getUser_id(), "V101", "A Calm Morning", "video", 1, "2026-01-02 10:00:00").execute();

        TransactionsList history = open(user);
        RecyclerView topUps = history.findViewById(R.id.topUpRecyclerView);
        // Waits until the top-up list holds its single row and the key-spend list is shown before
        // switching tabs, so neither list is still loading.
        waitFor("both lists", () -> topUps.getChildCount() == 1 && history.findViewById(R.id.xz_refill_list).isShown());
        ((TabLayout) history.findViewById(R.id.my_tablayout)).getTabAt(1).select();
        // With tab 1 selected, the screen text contains the top-up description and amount as well
        // as the title of the media bought with keys.
        String shown = screen(history);
        assertTrue(shown, shown.contains("XZDC keys x20") && shown.contains("SGD20.00") && shown.contains("A Calm Morning"));

        // a pull on the key-spend list fetches it again
        api.insertXZPurchaseRecordWithKey(jwt, user.getUser_id(), "V102", "Listening Well", "video", 1, "2026-01-03 10:00:00").execute();
        // The second spend is recorded after the first load, so "Listening Well" can appear only
        // if the pull really fetches the list again.
        pullDown(history.findViewById(R.id.ss_pull_to_refresh));
        waitFor("the reloaded list", () -> screen(history).contains("Listening Well"));

        ((TabLayout) history.findViewById(R.id.my_tablayout)).getTabAt(0).select();
        // Back on tab 0, the card of the only top-up row is clicked; the receipt built from the
        // intent it started must show the order id, description and amount.
        topUps.getChildAt(0).findViewById(R.id.top_up_card).performClick();
        Intent receipt = shadowOf(history).getNextStartedActivity();
        String receiptShown = screen(Robolectric.buildActivity(PurchaseReceipt.class, receipt).setup().get());
        assertTrue(receiptShown, receiptShown.contains(order) && receiptShown.contains("XZDC keys x20") && receiptShown.contains("SGD20.00"));
    }

    @Test
    public void anErrorStatusForTheTopUpsShowsTheErrorView() {
        User user = signIn("history-error@example.com");
        // Each run of the block opens a fresh activity, so the error view and the hidden spinner
        // are checked for every failure that failingEach applies to this endpoint.
        failingEach("retrievePaymentPurchaseList.php", () -> {
            TransactionsList history = open(user);
            waitFor("the error view", () -> history.findViewById(R.id.errorContents).isShown());
            assertFalse(history.findViewById(R.id.topUpLoading).isShown());
        });
    }

    /** As ProfileFragment opens it, with the signed-in user. */
    private static TransactionsList open(User user) {
        return Robolectric.buildActivity(TransactionsList.class,
                new Intent(context(), TransactionsList.class).putExtra("user", user)).setup().get();
    }
}
