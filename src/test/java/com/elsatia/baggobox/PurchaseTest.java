/*
 * Covers buying a ticket from LotteryPurchaseActivity with the wallet or the bKash dialog, and
 * listing bought tickets in PurchasedLotteryListActivity. Most purchase screens are opened from
 * the first home ticket, so they carry the gold ticket's name and price as extras. After a
 * purchase, each test checks the wallet balance and the ticket in prefs and on the server;
 * serverTickets reads the server copy as a raw JSON string. The list tests first seed server
 * tickets, or a saved copy with the server down.
 */
package com.elsatia.baggobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 10 to 12: buying a ticket with the wallet or bKash, and the purchased tickets list. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends AppTest {

    private LotteryPurchaseActivity purchaseOfFirstHomeTicket() {
        // Callers log a user in first. The method waits for the three server tickets, taps the
        // first buy button, and builds the purchase screen from the intent home started, so it
        // gets the extras a real tap passes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView tickets = main.findViewById(R.id.ticket_list_recyclerview);
        await(() -> tickets.getAdapter().getItemCount() == 3);
        row(tickets, 0).findViewById(R.id.buy_ticket_button).performClick();
        Intent buy = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(LotteryPurchaseActivity.class, buy).setup().get();
    }


    private String serverTickets(String id) {
        return call(l -> ApiClient.getInstance(app).loadPurchasedLotteriesFromServer(id, l));
    }

    @Test
    public void walletPurchaseSavesTicketEverywhereAndOpensDashboard() {
        String id = loggedInUser(500);
        LotteryPurchaseActivity purchase = purchaseOfFirstHomeTicket();
        // Each label has a prefix, so only the endings are compared.
        assertTrue(text(purchase, R.id.selected_ticket_name_tv).endsWith("লটারি বক্স - গোল্ড"));
        assertTrue(text(purchase, R.id.selected_ticket_price_tv).endsWith("৳৫০"));
        assertTrue(text(purchase, R.id.lottery_prize_tv).endsWith("৳100"));

        // Paying ৳50 from 500 leaves 450, both in prefs and on the server, and stores one Active
        // ticket whose id the server also returns.
        click(purchase, R.id.pay_with_wallet_button);
        await(() -> dialog(purchase, "SuccessDialog") != null);
        assertEquals(450, prefs.getWalletBalance());
        List<PurchasedLottery> saved = prefs.getPurchasedLotteries();
        assertEquals(1, saved.size());
        assertEquals("Active", saved.get(0).getStatus());
        assertTrue(serverTickets(id).contains(saved.get(0).getLotteryId()));
        assertTrue(call(l -> ApiClient.getInstance(app).loadUserDataFromServer(id, l)).contains("\"wallet_balance\":450"));

        // Confirming the success dialog opens the dashboard and closes the purchase screen.
        dialog(purchase, "SuccessDialog").findViewById(R.id.ok_button).performClick();
        assertEquals(UserDashboardActivity.class.getName(), shadowOf(purchase).getNextStartedActivity().getComponent().getClassName());
        assertTrue(purchase.isFinishing());
    }

    @Test
    public void walletPurchaseOverBalanceOrOfUnreadablePriceIsRefused() {
        String id = loggedInUser(10);
        LotteryPurchaseActivity purchase = purchaseOfFirstHomeTicket();
        // A balance of 10 cannot pay the ৳50 price, so the refusal toast quotes the balance and
        // nothing is charged.
        click(purchase, R.id.pay_with_wallet_button);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\u09f310 "));
        assertEquals(10, prefs.getWalletBalance());

        // The balance is raised so that only the price can cause a refusal. A price with a
        // thousands comma is not parsed, and no charge, dialog or ticket results, locally or on
        // the server.
        prefs.setWalletBalance(5000);
        Intent separated = new Intent(app, LotteryPurchaseActivity.class)
                .putExtra("selected_ticket_name", "লটারি বক্স - প্ল্যাটিনাম").putExtra("selected_ticket_price", "৳১,০০০");
        LotteryPurchaseActivity unreadable = Robolectric.buildActivity(LotteryPurchaseActivity.class, separated).setup().get();
        click(unreadable, R.id.pay_with_wallet_button);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u09b2\u099f\u09be\u09b0\u09bf\u09b0 \u09ae\u09c2\u09b2\u09cd\u09af"));
        assertEquals(5000, prefs.getWalletBalance());
        assertEquals(null, dialog(unreadable, "SuccessDialog"));
        assertTrue(prefs.getPurchasedLotteries().isEmpty());
        assertEquals("[]", serverTickets(id));
    }

    @Test
    public void bkashPaymentChecksFieldsAndSavesPaidTicket() {
        String id = loggedInUser(0);
        LotteryPurchaseActivity purchase = purchaseOfFirstHomeTicket();
        click(purchase, R.id.pay_with_bkash_button);
        Dialog bkash = dialog(purchase, "BkashPaymentDialog");
        // The dialog shows the price converted to Latin digits.
        assertEquals("পেমেন্টের পরিমাণ: ৳50", ((TextView) bkash.findViewById(R.id.amount_to_pay_text_view)).getText().toString());
        // Paying with both fields empty only shows a toast and leaves the dialog open.
        bkash.findViewById(R.id.bkash_pay_button).performClick();
        assertEquals("বিকাশ নম্বর এবং পিন উভয়ই পূরণ করুন।", ShadowToast.getTextOfLatestToast());
        assertTrue(bkash.isShowing());

        // The payment's own simulation succeeds at random: pay until it does.
        for (int i = 0; i < 40 && prefs.getPurchasedLotteries().isEmpty(); i++) {
            // Each round fetches the current dialog, since a failed payment makes the test reopen
            // it with the bKash button. The loop ends once a ticket is saved, after at most 40
            // rounds.
            Dialog attempt = dialog(purchase, "BkashPaymentDialog");
            ((EditText) attempt.findViewById(R.id.bkash_number_edit_text)).setText("01700000000");
            ((EditText) attempt.findViewById(R.id.bkash_pin_edit_text)).setText("1234");
            attempt.findViewById(R.id.bkash_pay_button).performClick();
            // Lets the payment's result reach the main thread before the toast is read.
            await(() -> true);
            if (ShadowToast.getTextOfLatestToast().equals("বিকাশ পেমেন্ট ব্যর্থ হয়েছে।")) {
                click(purchase, R.id.pay_with_bkash_button);
            } else {
                await(() -> dialog(purchase, "SuccessDialog") != null);
            }
        }
        // The saved price uses Latin digits, and paying by bKash leaves the wallet at zero.
        assertEquals("\u09f350", prefs.getPurchasedLotteries().get(0).getPrice());
        assertTrue(serverTickets(id).contains(prefs.getPurchasedLotteries().get(0).getLotteryId()));
        assertEquals(0, prefs.getWalletBalance());
    }

    @Test
    public void bkashCancelSavesNothing() {
        loggedInUser(0);
        LotteryPurchaseActivity purchase = purchaseOfFirstHomeTicket();
        click(purchase, R.id.pay_with_bkash_button);
        // Clearing earlier toasts makes the non-null check prove that cancelling posted its own
        // toast.
        ShadowToast.reset();
        dialog(purchase, "BkashPaymentDialog").findViewById(R.id.bkash_cancel_button).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getPurchasedLotteries().isEmpty());
    }

    @Test
    public void purchasedListShowsServerTicketsWithStatusTextsAndColours() {
        String id = loggedInUser(0);
        ApiClient api = ApiClient.getInstance(app);
        String[] statuses = {"Lost", "1", "Active"};
        for (int i = 0; i < statuses.length; i++) {
            // Purchase times 1000, 1001 and 1002 follow the saving order, and the won flag is true
            // only for status 1.
            PurchasedLottery ticket = new PurchasedLottery("TICKET-" + i, "গোল্ড", "12345" + i, "৳৫০", 1000L + i, statuses[i], "1".equals(statuses[i]), "৳100");
            call(l -> api.savePurchasedLottery(ticket, l));
        }
        PurchasedLotteryListActivity list = Robolectric.buildActivity(PurchasedLotteryListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.purchased_lottery_recyclerview_list);
        await(() -> rows.getAdapter().getItemCount() == 3);
        // Loading the list also refreshes the saved copy to all three tickets.
        assertEquals(3, prefs.getPurchasedLotteries().size());
        // Rows come in the reverse of the saving order, latest time first: Active, then won, then
        // Lost, each with its own text and status colour.
        String[] texts = {"ফলাফলের জন্য অপেক্ষা করুন", "আপনি জিতেছেন!", "দুঃখিত, আপনি জেতেননি।"};
        int[] colours = {Color.parseColor("#2196F3"), Color.parseColor("#4CAF50"), Color.parseColor("#F44336")};
        for (int i = 0; i < 3; i++) {
            View row = row(rows, i);
            assertEquals(texts[i], ((TextView) row.findViewById(R.id.winning_status_tv)).getText().toString());
            assertEquals(colours[i], ((TextView) row.findViewById(R.id.lottery_status_tv)).getCurrentTextColor());
            // Only the winning row shows a prize amount.
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.prize_amount_tv).getVisibility());
        }
        assertEquals(View.GONE, list.findViewById(R.id.no_lotteries_message).getVisibility());
    }

    @Test
    public void purchasedListShowsMessageWhenEmptyAndSavedCopyOnFailure() throws Exception {
        loggedInUser(0);
        PurchasedLotteryListActivity empty = Robolectric.buildActivity(PurchasedLotteryListActivity.class).setup().get();
        // A new user has no tickets, so the empty message shows.
        await(() -> empty.findViewById(R.id.no_lotteries_message).getVisibility() == View.VISIBLE);

        // With only a saved copy and the server down, the list shows that copy and hides the empty
        // message.
        prefs.savePurchasedLotteries(List.of(new PurchasedLottery("TICKET-SAVED", "গোল্ড", "555555", "৳৫০", 1L, "Active", false, "৳100")));
        serverDown();
        PurchasedLotteryListActivity offline = Robolectric.buildActivity(PurchasedLotteryListActivity.class).setup().get();
        RecyclerView rows = offline.findViewById(R.id.purchased_lottery_recyclerview_list);
        await(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("লটারি আইডি: TICKET-SAVED", ((TextView) row(rows, 0).findViewById(R.id.lottery_id_tv)).getText().toString());
        assertEquals(View.GONE, offline.findViewById(R.id.no_lotteries_message).getVisibility());
    }
}
