/*
 * Exercises MainActivity and its TicketAdapter for a logged-in user: the server ticket list and
 * its placeholder fallback, images on a recycled row, the countdown, posting and caching comments,
 * the offer dialog, the offline panel and the daily draw schedule. Most tests start with openHome,
 * which logs in a user with a 500 balance and waits until tickets are loaded and the content is
 * shown. The others build the activity themselves after serverDown or with the network removed.
 * Comments and draw work are checked both on screen and where they are stored: in prefs, on the
 * server or in WorkManager.
 */
package com.elsatia.baggobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.util.List;
import java.util.stream.Collectors;

/** Jobs 3 to 8 on the home screen: tickets, countdown, comments, offer, offline panel, draw schedule. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    private MainActivity openHome() {
        loggedInUser(500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView tickets = main.findViewById(R.id.ticket_list_recyclerview);
        // Waits for a non-empty list and a visible content view together, so callers start from a
        // fully loaded home screen with rows ready to bind.
        await(() -> tickets.getAdapter().getItemCount() > 0 && main.findViewById(R.id.main_content_scroll_view).getVisibility() == View.VISIBLE);
        return main;
    }

    @Test
    public void ticketsComeFromServerAndBuyOpensPurchase() {
        MainActivity main = openHome();
        RecyclerView tickets = main.findViewById(R.id.ticket_list_recyclerview);
        // The server offers three ticket types, gold first. Its buy button passes the name and
        // price to the purchase screen as extras.
        assertEquals(3, tickets.getAdapter().getItemCount());
        View first = row(tickets, 0);
        assertEquals("লটারি বক্স - গোল্ড", ((TextView) first.findViewById(R.id.ticket_name)).getText().toString());
        first.findViewById(R.id.buy_ticket_button).performClick();
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertEquals(LotteryPurchaseActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("লটারি বক্স - গোল্ড", buy.getStringExtra("selected_ticket_name"));
        assertEquals("৳৫০", buy.getStringExtra("selected_ticket_price"));
    }

    @Test
    public void serverFailureShowsFivePlaceholderTickets() throws Exception {
        loggedInUser(0);
        serverDown();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView tickets = main.findViewById(R.id.ticket_list_recyclerview);
        // With the server unreachable, the list falls back to five built-in tickets, the last
        // being platinum.
        await(() -> tickets.getAdapter().getItemCount() == 5);
        assertEquals("লটারি বক্স - প্ল্যাটিনাম", ((TextView) row(tickets, 4).findViewById(R.id.ticket_name)).getText().toString());
    }

    @Test
    public void recycledTicketRowShowsItsOwnImage() {
        MainActivity main = openHome();
        // An android.resource URL to a bundled drawable gives a loadable image without network
        // access. The first ticket has no image URL, so it shows the fallback.
        String url = "android.resource://" + main.getPackageName() + "/" + R.drawable.ic_notification;
        TicketAdapter adapter = new TicketAdapter(main, List.of(new TicketType(1, "গোল্ড", "৳৫০", "", "", true),
                new TicketType(2, "সিলভার", "৳১০০", url, "", true)));
        RecyclerView tickets = main.findViewById(R.id.ticket_list_recyclerview);
        tickets.setAdapter(adapter);
        // Laying out row 0 creates the view holder that is then rebound by hand.
        row(tickets, 0);
        TicketAdapter.TicketViewHolder holder = (TicketAdapter.TicketViewHolder) tickets.findViewHolderForAdapterPosition(0);
        android.graphics.drawable.Drawable fallback = holder.ticketImage.getDrawable();
        assertNotNull(fallback);
        // Rebinding the same holder to the second ticket must swap in a different drawable. The
        // identity comparison catches a holder that keeps the first ticket's image.
        adapter.onBindViewHolder(holder, 1);
        await(() -> holder.ticketImage.getDrawable() != null && holder.ticketImage.getDrawable() != fallback);
    }

    @Test
    public void countdownShowsTimeLeftUntilTenAtNight() {
        MainActivity main = openHome();
        // Lets the countdown tick at least once on the main looper before its text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String shown = text(main, R.id.countdown_timer_text);
        assertTrue(shown, shown.matches("\\d\\d:\\d\\d:\\d\\d"));
        LocalTime now = LocalTime.now();
        // Counts the seconds left until 22:00. After that hour the difference is negative and a
        // day is added: at 23:00 it is -3600 + 86400 = 82800, shown as 23:00:00. At exactly 22:00
        // it becomes a full day.
        long left = Duration.between(now, LocalTime.of(22, 0)).getSeconds();
        if (left <= 0) {
            left += 24 * 3600;
        }
        String[] parts = shown.split(":");
        long shownSeconds = Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
        // Allows ten seconds of drift between the screen's reading of the clock and this one.
        assertTrue(shown, Math.abs(shownSeconds - left) < 10);
    }

    @Test
    public void postedCommentGoesOnTopIsCachedAndReachesServer() {
        MainActivity main = openHome();
        click(main, R.id.submit_comment_button);
        // An empty field is refused with a toast before anything is sent.
        assertEquals("দয়া করে একটি মন্তব্য লিখুন", ShadowToast.getTextOfLatestToast());

        // The nanoTime suffix keeps the comment unique on the shared server, so the later contains
        // check finds this one.
        String comment = "আজ জিতব " + System.nanoTime();
        ((EditText) main.findViewById(R.id.comment_input_field)).setText(comment);
        click(main, R.id.submit_comment_button);
        RecyclerView comments = main.findViewById(R.id.comments_recyclerview);
        // The comment is at once on top of the list and first in the cached comments, and the
        // field is cleared.
        assertEquals(comment, ((TextView) row(comments, 0).findViewById(R.id.comment_content_text)).getText().toString());
        assertEquals(comment, prefs.getComments().get(0).getCommentText());
        assertEquals("", text(main, R.id.comment_input_field));

        ApiClient api = ApiClient.getInstance(app);
        // Polls the server's comment list until it includes the new comment.
        await(() -> call(api::loadCommentsFromServer).contains(comment));
        // A fresh home screen must show it on top again, with the logged-in user's name as author.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView reloaded = again.findViewById(R.id.comments_recyclerview);
        await(() -> reloaded.getAdapter().getItemCount() > 0);
        View top = row(reloaded, 0);
        assertEquals(comment, ((TextView) top.findViewById(R.id.comment_content_text)).getText().toString());
        assertEquals(prefs.getUserName(), ((TextView) top.findViewById(R.id.comment_author_text)).getText().toString());
    }

    @Test
    public void commentsFallBackToCacheAndUnsentCommentReturnsToField() throws Exception {
        loggedInUser(0);
        // One cached comment is stored before the server goes down, so the screen has something to
        // fall back to.
        prefs.saveComments(List.of(new Comment("Karim", "2026-12-01 10:00", "cached comment", 1L)));
        serverDown();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView comments = main.findViewById(R.id.comments_recyclerview);
        await(() -> comments.getAdapter().getItemCount() == 1);
        assertEquals("cached comment", ((TextView) row(comments, 0).findViewById(R.id.comment_content_text)).getText().toString());

        ((EditText) main.findViewById(R.id.comment_input_field)).setText("not sent");
        click(main, R.id.submit_comment_button);
        // When the send fails, the typed text returns to the field, and neither the list nor the
        // cache keeps the failed comment.
        await(() -> text(main, R.id.comment_input_field).equals("not sent"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("মন্তব্য সেভ করতে ব্যর্থ: "));
        assertEquals(1, comments.getAdapter().getItemCount());
        assertEquals("cached comment", prefs.getComments().get(0).getCommentText());
        assertEquals(1, prefs.getComments().size());
    }

    /** The offer dialogs of this screen: answers meant for earlier tests' screens may still arrive. */
    private static List<android.app.Dialog> offers(MainActivity main) {
        // Unwraps each dialog's context along its ContextWrapper chain until it reaches this
        // activity or a context that is not a wrapper. Only dialogs whose chain ends at main are
        // kept, so dialogs of other activities drop out.
        return ShadowAlertDialog.getShownDialogs().stream().filter(d -> {
            Context context = d.getContext();
            while (context != main && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            return context == main;
        }).collect(Collectors.toList());
    }

    @Test
    public void activeOfferShowsOncePerSession() {
        loggedInUser(0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for this screen's single offer dialog.
        await(() -> offers(controller.get()).size() == 1);
        android.app.Dialog offer = offers(controller.get()).get(0);
        assertEquals("আজকের অফার", ((TextView) offer.findViewById(R.id.offer_title)).getText().toString());
        assertEquals("আজ রাত ১০টার ড্রতে অংশ নিন!", ((TextView) offer.findViewById(R.id.offer_message)).getText().toString());
        assertEquals(View.GONE, offer.findViewById(R.id.offer_image).getVisibility());

        // Pausing and resuming the same activity reruns its resume path within one session. After
        // the tickets reload and the looper idles, the offer must not have been shown a second
        // time.
        controller.pause().resume();
        RecyclerView tickets = controller.get().findViewById(R.id.ticket_list_recyclerview);
        await(() -> tickets.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One more await pass lets any queued callback run before the dialogs are counted.
        await(() -> true);
        assertEquals(1, offers(controller.get()).size());
    }

    @Test
    public void offlineShowsPanelWhoseButtonsRetryAndOpenSettings() {
        loggedInUser(0);
        // The current network info is kept for restoring; setting it to null makes the app see no
        // connection.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Offline at start, the panel replaces the main content.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_internet_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_content_scroll_view).getVisibility());

        click(main, R.id.settings_button);
        // The settings button opens the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // With the network restored, retry hides the panel and loads the three server tickets.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(main, R.id.retry_button);
        assertEquals(View.GONE, main.findViewById(R.id.no_internet_layout).getVisibility());
        RecyclerView tickets = main.findViewById(R.id.ticket_list_recyclerview);
        await(() -> tickets.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_content_scroll_view).getVisibility());
    }

    @Test
    public void homeKeepsDailyDrawScheduledAndTestButtonEnqueuesOneDraw() throws Exception {
        MainActivity main = openHome();
        WorkManager work = WorkManager.getInstance(app);
        // Opening home leaves exactly one waiting entry for the daily draw.
        List<WorkInfo> daily = work.getWorkInfosForUniqueWork("LotteryDrawWork").get();
        assertEquals(1, daily.size());
        assertEquals(WorkInfo.State.ENQUEUED, daily.get(0).getState());

        // A second home screen must keep the existing entry, so its id stays the same instead of a
        // new request replacing it.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(daily.get(0).getId(), work.getWorkInfosForUniqueWork("LotteryDrawWork").get().get(0).getId());

        // The test button enqueues a single draw tagged test_draw_tag.
        click(main, R.id.test_draw_button);
        List<WorkInfo> test = work.getWorkInfosByTag("test_draw_tag").get();
        assertEquals(1, test.size());
        assertNotNull(test.get(0).getId());
    }
}
