/*
 * Drives UserDashboardActivity and WithdrawalHistoryActivity under Robolectric against the test
 * backend that AppTest waits for, and checks both what the screens show and what reached the
 * server. Each test registers a fresh user, prepares server or preference data through ApiClient,
 * opens the screen, and then acts through clicks, dialog fields or the activity's callback
 * methods. Server answers arrive on the main looper, so checks that depend on them go through
 * await, while local effects are asserted at once. Dialogs are found by their fragment tags, and
 * list rows by laying out the RecyclerView with row.
 */
package com.elsatia.baggobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 5, 7 and 14 to 18 on the dashboard: profile, comments, balance, withdrawals, referral and links. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppTest {

    /**
     * Waits until the main content is visible. In the offline test that content stays gone, so
     * that test builds the activity directly instead.
     */
    private UserDashboardActivity openDashboard() {
        UserDashboardActivity dashboard = Robolectric.buildActivity(UserDashboardActivity.class).setup().get();
        await(() -> dashboard.findViewById(R.id.main_content_scroll_view).getVisibility() == View.VISIBLE);
        return dashboard;
    }


    private static void set(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Submits the dialog and gives the toast it shows, or null. */
    private static String submit(Dialog dialog, int button) {
        // Reset first, so a toast left from an earlier step cannot be read as this submit's
        // answer.
        ShadowToast.reset();
        dialog.findViewById(button).performClick();
        // This is null when the click showed no toast, as on a successful submit.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void profileComesFromServerAndNameIsSavedThere() throws Exception {
        // The user starts at 0 both locally and on the server, and the server is then set to 777.
        // Seeing 777 on screen and in prefs therefore shows that the dashboard takes the balance
        // from the server.
        String id = loggedInUser(0);
        ApiClient api = ApiClient.getInstance(app);
        call(l -> api.updateWalletBalanceOnServer(id, 777, l));
        // The expected totals come from these two tickets. 150 is their two prices written in
        // Bengali digits (50 + 100), and the one win and the winnings of 100 come only from the
        // ticket built with true.
        PurchasedLottery won = new PurchasedLottery("TICKET-W", "গোল্ড", "111111", "৳৫০", 2L, "1", true, "৳100");
        PurchasedLottery active = new PurchasedLottery("TICKET-A", "সিলভার", "222222", "৳১০০", 1L, "Active", false, "৳200");
        for (PurchasedLottery ticket : List.of(won, active)) {
            call(l -> api.savePurchasedLottery(ticket, l));
        }
        prefs.savePurchasedLotteries(List.of(won, active));

        UserDashboardActivity dashboard = openDashboard();
        // Waited for, since the balance arrives with a server answer after setup.
        await(() -> text(dashboard, R.id.wallet_balance_display).equals("৳777"));
        assertEquals(777, prefs.getWalletBalance());
        assertEquals("ইউজার আইডি: #" + id, text(dashboard, R.id.display_user_id));
        assertEquals("user_" + id, text(dashboard, R.id.edit_user_name));
        assertEquals("মোট প্রাপ্তি: ৳100", text(dashboard, R.id.total_winnings_text));
        assertEquals("মোট কেনা টাকার পরিমাণ: ৳150", text(dashboard, R.id.total_purchased_amount_text));
        assertEquals("মোট কেনা লটারি: 2", text(dashboard, R.id.total_purchased_lotteries_count));
        assertEquals("মোট জয়: 1", text(dashboard, R.id.total_wins_count));
        RecyclerView history = dashboard.findViewById(R.id.lottery_history_recyclerview);
        await(() -> history.getAdapter().getItemCount() == 2);
        // Opening the dashboard leaves exactly one unique work named LotteryDrawWork.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("LotteryDrawWork").get().size());

        click(dashboard, R.id.edit_profile_button);
        assertTrue(dashboard.findViewById(R.id.edit_user_name).isEnabled());
        ((EditText) dashboard.findViewById(R.id.edit_user_name)).setText(" ");
        // A single space is refused like an empty name.
        click(dashboard, R.id.save_profile_button);
        assertEquals("দয়া করে আপনার নাম লিখুন।", ShadowToast.getTextOfLatestToast());
        ((EditText) dashboard.findViewById(R.id.edit_user_name)).setText("করিম");
        click(dashboard, R.id.save_profile_button);
        // The success toast appears only after the server answers, hence the wait; the name field
        // is disabled again afterwards.
        await(() -> "প্রোফাইল সফলভাবে সার্ভারে সেভ হয়েছে।".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dashboard.findViewById(R.id.edit_user_name).isEnabled());
        // The new name must be on the server, not only on screen.
        assertTrue(call(l -> api.loadUserDataFromServer(id, l)).contains("\"user_name\":\"করিম\""));
    }

    @Test
    public void commentDialogAddsCommentOnTopAndSendsIt() {
        loggedInUser(0);
        UserDashboardActivity dashboard = openDashboard();
        click(dashboard, R.id.add_comment_button);
        Dialog input = dialog(dashboard, "CommentDialogFragment");
        // An empty comment is refused with a toast before anything is sent.
        assertEquals("দয়া করে একটি মন্তব্য লিখুন।", submit(input, R.id.dialog_comment_submit_button));
        String comment = "ড্যাশবোর্ড থেকে " + System.nanoTime();
        set(input, R.id.dialog_comment_edit_text, comment);
        submit(input, R.id.dialog_comment_submit_button);
        RecyclerView comments = dashboard.findViewById(R.id.comments_recycler_view);
        // Right after submit, without waiting for the server, the new comment is row 0 and element
        // 0 of the stored list, that is, on top.
        assertEquals(comment, ((TextView) row(comments, 0).findViewById(R.id.comment_content_text)).getText().toString());
        assertEquals(comment, prefs.getComments().get(0).getCommentText());
        ApiClient api = ApiClient.getInstance(app);
        // Polled, because the save request may still be on its way when the first load answers.
        await(() -> call(api::loadCommentsFromServer).contains(comment));
    }

    @Test
    public void offlineDashboardShowsNoInternetPanel() {
        loggedInUser(0);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network marks the device offline. The panel swap is checked right after
        // setup with no await, so it is made during setup itself.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        UserDashboardActivity dashboard = Robolectric.buildActivity(UserDashboardActivity.class).setup().get();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.no_internet_layout).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.main_content_scroll_view).getVisibility());
    }

    @Test
    public void addBalanceDialogRefusesBadFieldsAndSendsGoodRequest() {
        loggedInUser(0);
        UserDashboardActivity dashboard = openDashboard();
        click(dashboard, R.id.add_balance_button);
        Dialog request = dialog(dashboard, "AddBalanceDetailsDialogFragment");
        int submit = R.id.submit_request_button;
        // Empty fields are checked in a fixed order, each stopping the submit with its own toast:
        // amount, payment method, account number, transaction id.
        assertEquals("দয়া করে টাকার পরিমাণ লিখুন।", submit(request, submit));
        set(request, R.id.amount_edit_text, "500");
        assertEquals("দয়া করে একটি পেমেন্ট পদ্ধতি নির্বাচন করুন।", submit(request, submit));
        ((Spinner) request.findViewById(R.id.payment_method_spinner)).setSelection(1);
        // Spinner position 0 was refused as no method, so with position 1 the next check is the
        // account number.
        assertEquals("দয়া করে আপনার অ্যাকাউন্ট নম্বর লিখুন।", submit(request, submit));
        set(request, R.id.account_number_edit_text, "01700000000");
        assertEquals("দয়া করে আপনার ট্রানজেকশন আইডি লিখুন।", submit(request, submit));
        set(request, R.id.pin_code_edit_text, "TXN123");
        set(request, R.id.amount_edit_text, "0");
        // The transaction id goes into the pin_code field. Only once every field is filled is the
        // amount's value checked: 0 parses but is not positive.
        assertEquals("পরিমাণ অবশ্যই ধনাত্মক হতে হবে।", submit(request, submit));
        set(request, R.id.amount_edit_text, "abc");
        // Text that is not a number gets its own toast, separate from the non-positive one.
        assertEquals("অবৈধ টাকার পরিমাণ।", submit(request, submit));
        set(request, R.id.amount_edit_text, "500");
        // A valid request shows no toast; the SuccessDialog follows once the server accepts it.
        assertEquals(null, submit(request, submit));
        await(() -> dialog(dashboard, "SuccessDialog") != null);
        assertEquals("অনুরোধ জমা হয়েছে!", ((TextView) dialog(dashboard, "SuccessDialog").findViewById(R.id.success_title_text_view)).getText().toString());
    }

    @Test
    public void withdrawDialogChecksAmountAndLowersWalletOnServerAndLocally() {
        String id = loggedInUser(2000);
        UserDashboardActivity dashboard = openDashboard();
        click(dashboard, R.id.withdraw_button);
        Dialog withdraw = dialog(dashboard, "WithdrawAmountDialogFragment");
        int confirm = R.id.confirm_withdraw_button;
        // The dialog shows the balance from prefs, the 2000 set by loggedInUser.
        assertEquals("আপনার বর্তমান ব্যালেন্স: ৳2000", ((TextView) withdraw.findViewById(R.id.current_balance_withdraw_tv)).getText().toString());
        assertEquals("দয়া করে উত্তোলনের পরিমাণ লিখুন।", submit(withdraw, confirm));
        set(withdraw, R.id.withdraw_amount_et, "999");
        assertEquals("দয়া করে একটি পেমেন্ট পদ্ধতি নির্বাচন করুন।", submit(withdraw, confirm));
        ((Spinner) withdraw.findViewById(R.id.payment_method_spinner)).setSelection(1);
        assertEquals("দয়া করে অ্যাকাউন্ট নম্বর লিখুন।", submit(withdraw, confirm));
        set(withdraw, R.id.account_number_et, "01700000000");
        // 999 is refused with an alert even though the balance covers it, while 1500 below passes,
        // so the accepted amounts start above 999 and at or below 1500.
        submit(withdraw, confirm);
        assertEquals("উত্তোলন সম্ভব নয়", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        set(withdraw, R.id.withdraw_amount_et, "2001");
        // 2001 is one more than the balance of 2000 and gets the insufficient-balance alert.
        submit(withdraw, confirm);
        assertEquals("অপর্যাপ্ত ব্যালেন্স", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        set(withdraw, R.id.withdraw_amount_et, "1500");
        submit(withdraw, confirm);
        // 2000 - 1500 = 500 is stored at once, before any server answer.
        assertEquals(500, prefs.getWalletBalance());

        await(() -> dialog(dashboard, "SuccessDialog") != null);
        assertEquals("উত্তোলন অনুরোধ জমা!", ((TextView) dialog(dashboard, "SuccessDialog").findViewById(R.id.success_title_text_view)).getText().toString());
        assertEquals(1500.0, prefs.getWithdrawalRequests().get(0).getAmount(), 0);
        ApiClient api = ApiClient.getInstance(app);
        // The server's wallet is lowered too, and the new request's id appears in the server's
        // list.
        assertTrue(call(l -> api.loadUserDataFromServer(id, l)).contains("\"wallet_balance\":500"));
        assertTrue(call(l -> api.loadWithdrawalRequestsFromServer(id, l)).contains(prefs.getWithdrawalRequests().get(0).getRequestId()));
    }

    @Test
    public void serverErrorsOnRequestsAreReportedAndUndone() throws Exception {
        loggedInUser(2000);
        UserDashboardActivity dashboard = openDashboard();
        // The server is taken down after the dashboard has loaded, so only the requests below
        // fail.
        serverDown();
        dashboard.onWithdrawalRequest(1500, "বিকাশ", "01700000000");
        // The deduction is local and immediate (2000 - 1500 = 500). The failed answer later
        // restores 2000 in prefs and on screen and removes the request again.
        assertEquals(500, prefs.getWalletBalance());
        await(() -> prefs.getWalletBalance() == 2000);
        assertEquals("৳2000", text(dashboard, R.id.wallet_balance_display));
        assertTrue(prefs.getWithdrawalRequests().isEmpty());
        // The toast is a fixed prefix followed by the text from ApiClient.messageOf.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("উত্তোলন অনুরোধ জমা দিতে ব্যর্থ: "));

        dashboard.onBalanceRequestSubmit(500, "বিকাশ", "01700000000", "TXN123");
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("অনুরোধ জমা দিতে ব্যর্থ: "));

        dashboard.onCommentSubmitted("not sent");
        // The comment is added locally first and removed once the save fails; afterwards the
        // list's item count matches the stored comments.
        assertEquals("not sent", prefs.getComments().get(0).getCommentText());
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("মন্তব্য সেভ করতে ব্যর্থ: "));
        assertTrue(prefs.getComments().stream().noneMatch(c -> c.getCommentText().equals("not sent")));
        RecyclerView comments = dashboard.findViewById(R.id.comments_recycler_view);
        assertEquals(prefs.getComments().size(), comments.getAdapter().getItemCount());
    }

    @Test
    public void withdrawalHistoryShowsServerListColouredByStatus() {
        String id = loggedInUser(5000);
        ApiClient api = ApiClient.getInstance(app);
        // Timestamps are 2 and 1. The history below shows the pending one (2) as row 0 and the
        // approved one (1) as row 1.
        WithdrawalRequest pending = new WithdrawalRequest("REQ-P", 1000, "বিকাশ", "017", 2L, "Pending");
        WithdrawalRequest approved = new WithdrawalRequest("REQ-A", 1200, "নগদ", "018", 1L, "Approved");
        call(l -> api.saveWithdrawalRequest(pending, l));
        call(l -> api.saveWithdrawalRequest(approved, l));

        UserDashboardActivity dashboard = openDashboard();
        click(dashboard, R.id.withdrawal_history_button);
        // The dashboard only starts the history screen; the test builds that screen from the
        // captured intent.
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        WithdrawalHistoryActivity history = Robolectric.buildActivity(WithdrawalHistoryActivity.class, open).setup().get();
        RecyclerView rows = history.findViewById(R.id.withdrawal_history_recyclerview);
        await(() -> rows.getAdapter().getItemCount() == 2);
        TextView first = row(rows, 0).findViewById(R.id.status_tv);
        assertEquals("স্থিতি: Pending", first.getText().toString());
        // Rows are coloured by status, and Pending and Approved each get a different fixed colour.
        assertEquals(Color.parseColor("#FFC107"), first.getCurrentTextColor());
        assertEquals(Color.parseColor("#4CAF50"), ((TextView) row(rows, 1).findViewById(R.id.status_tv)).getCurrentTextColor());
        assertEquals("পরিমাণ: ৳1200", ((TextView) row(rows, 1).findViewById(R.id.amount_tv)).getText().toString());
    }

    @Test
    public void withdrawalHistoryShowsMessageWhenEmptyAndSavedRequestOnFailure() throws Exception {
        loggedInUser(2000);
        // With no requests anywhere, the empty message is shown.
        WithdrawalHistoryActivity empty = Robolectric.buildActivity(WithdrawalHistoryActivity.class).setup().get();
        await(() -> empty.findViewById(R.id.no_history_text).getVisibility() == View.VISIBLE);

        UserDashboardActivity dashboard = openDashboard();
        dashboard.onWithdrawalRequest(1500, "বিকাশ", "01700000000");
        await(() -> dialog(dashboard, "SuccessDialog") != null);
        // The server goes down only after it accepted the request, so with its load failing, the
        // history must show the request saved locally.
        serverDown();
        WithdrawalHistoryActivity offline = Robolectric.buildActivity(WithdrawalHistoryActivity.class).setup().get();
        RecyclerView rows = offline.findViewById(R.id.withdrawal_history_recyclerview);
        await(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("পরিমাণ: ৳1500", ((TextView) row(rows, 0).findViewById(R.id.amount_tv)).getText().toString());
        assertEquals(View.GONE, offline.findViewById(R.id.no_history_text).getVisibility());
    }

    @Test
    public void referralShareTelegramLogoutAndBuyButtons() {
        String id = loggedInUser(0);
        UserDashboardActivity dashboard = openDashboard();
        // The referral code shown is the user's app id itself.
        assertEquals(id, text(dashboard, R.id.referral_code_text_view));

        click(dashboard, R.id.share_referral_button);
        // The share goes through a chooser. The send intent itself is the chooser's EXTRA_INTENT,
        // whose text carries the download link ending in ref= and the id.
        Intent share = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://referral.example/download.html?ref=" + id));

        click(dashboard, R.id.telegram_button);
        Intent telegram = shadowOf(dashboard).getNextStartedActivity();
        // The first tap targets the messenger app's package with the group link.
        assertEquals("org.telegram.messenger", telegram.getPackage());
        assertEquals("https://t.me/+exampleGroupInvite", telegram.getDataString());
        // From here Robolectric refuses intents that nothing resolves, and only a plain view of
        // the link is made resolvable. The second tap's intent has no package, so the dashboard
        // fell back to the link alone.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, telegram.getData()), new android.content.pm.ResolveInfo());
        click(dashboard, R.id.telegram_button);
        Intent web = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(null, web.getPackage());
        assertEquals("https://t.me/+exampleGroupInvite", web.getDataString());
        // Restored, so later taps in this test start activities as before.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(false);

        click(dashboard, R.id.buy_lottery_button);
        assertEquals(MainActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        click(dashboard, R.id.logout_button);
        assertFalse(prefs.isLoggedIn());
        Intent login = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logout clears the login flag, opens login as a new task that clears the back stack, and
        // finishes the dashboard.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(dashboard.isFinishing());
    }
}
