/*
 * Drives the lottery draw end to end against the server that ApiClient talks to. Tickets are
 * seeded with savePurchasedLottery. A draw is started by the alarm receiver, by the home screen's
 * test button, by a directly enqueued LotteryDrawWorker or by triggerDailyDrawOnServer. Results
 * are then read back from WorkManager, the posted notification, the saved preferences and
 * PastDrawsActivity. Server data outlives each test, so tickets get fresh numbers and earlier
 * leftovers are settled before counts are checked.
 */
package com.elsatia.baggobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/** Jobs 8, 9 and 13: the alarm's draw work, the draw itself and the past draws. */
@RunWith(RobolectricTestRunner.class)
public class DrawTest extends AppTest {

    private ApiClient api() {
        return ApiClient.getInstance(app);
    }

    private void activeTicket(String number) {
        // Builds an Active gold ticket with a ৳100 prize, whose id TICKET-<number> and ticket
        // number both come from the given number, and stores it on the server through call.
        PurchasedLottery ticket = new PurchasedLottery("TICKET-" + number, "লটারি বক্স - গোল্ড", number, "৳৫০",
                System.currentTimeMillis(), "Active", false, "৳100");
        call(l -> api().savePurchasedLottery(ticket, l));
    }

    /** The title of the draw notification; WorkManager times the delayed test draw by the real clock. */
    private String drawNotification() throws InterruptedException {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each round advances the main looper by one simulated second, then sleeps 100 ms of real
        // time so WorkManager's clock can reach the delay. It stops at the first notification and
        // gives up after 100 rounds, about ten real seconds.
        for (int i = 0; i < 100 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        // If the rounds ran out, await gets a last chance to see a notification before the title
        // is read.
        await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // Only the first notification is read, so the tests rely on the draw's notification being
        // the first one posted.
        return shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * Returns the first WorkInfo carrying the tag and blocks on the future. Checked exceptions are
     * rethrown unchecked so the method fits inside await's lambdas. An empty list for the tag
     * throws IndexOutOfBoundsException.
     */
    private WorkInfo draw(String tag) {
        try {
            return WorkManager.getInstance(app).getWorkInfosByTag(tag).get().get(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void alarmReplacesDrawWorkWithOneTimeDraw() throws Exception {
        loggedInUser(0);
        // Setting up the home screen first schedules the regular daily draw under the unique name,
        // which the alarm is then expected to replace.
        Robolectric.buildActivity(MainActivity.class).setup();
        new AlarmReceiver().onReceive(app, new Intent());
        // Under the unique name LotteryDrawWork, the entry tagged by the alarm must be waiting to
        // run, and every other entry, such as the home screen's schedule, must be cancelled.
        for (WorkInfo draw : WorkManager.getInstance(app).getWorkInfosForUniqueWork("LotteryDrawWork").get()) {
            boolean fromAlarm = draw.getTags().contains("lottery_draw_tag");
            assertEquals(fromAlarm ? WorkInfo.State.ENQUEUED : WorkInfo.State.CANCELLED, draw.getState());
        }
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag("lottery_draw_tag").get().size());
    }

    @Test
    public void testDrawSettlesTicketsOnServerAndNotifies() throws Exception {
        String id = loggedInUser(0);
        // Gives a six-digit number for a non-negative nanoTime: 1234567 % 900000 is 334567, giving
        // 434567. This keeps the ticket apart from ones other runs left on the server.
        String number = String.valueOf(100000 + (System.nanoTime() % 900000));
        activeTicket(number);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.test_draw_button);
        assertEquals("লটারি ড্র সম্পন্ন", drawNotification());
        await(() -> draw("test_draw_tag").getState() == WorkInfo.State.SUCCEEDED);
        // Once the draw succeeds, the worker records today's date as yyyy-MM-dd in the default
        // locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()), prefs.getLastDrawDate());
        String tickets = call(l -> api().loadPurchasedLotteriesFromServer(id, l));
        // The ticket must be settled either as won, status 1, or as Lost; the JSON serves as the
        // failure message.
        assertTrue(tickets, tickets.contains("\"status\":\"1\"") || tickets.contains("\"status\":\"Lost\""));
        if (tickets.contains("\"status\":\"1\"")) {
            // A win credits the ৳100 prize to a user who started with a zero balance.
            assertTrue(call(l -> api().loadUserDataFromServer(id, l)).contains("\"wallet_balance\":100"));
        }
    }

    @Test
    public void serverErrorGivesFailedDrawNotificationAndIsRetried() throws Exception {
        loggedInUser(0);
        // The server is made unreachable before enqueuing, so the worker's server call fails.
        serverDown();
        WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(LotteryDrawWorker.class).addTag("failing").build());
        assertEquals("লটারি ড্র ব্যর্থ", drawNotification());
        // A failed draw must not record a draw date.
        assertEquals("", prefs.getLastDrawDate());
        // After exactly one attempt the work is back in ENQUEUED, meaning WorkManager has
        // scheduled a retry instead of marking it failed.
        await(() -> draw("failing").getRunAttemptCount() == 1);
        assertEquals(WorkInfo.State.ENQUEUED, draw("failing").getState());
    }

    @Test
    public void pastDrawsShowNewestFirst() {
        loggedInUser(0);
        call(l -> api().triggerDailyDrawOnServer(l)); // settles tickets that earlier tests left active
        // This draw finds no active ticket, which produces the older row whose winning number
        // reads as not announced.
        call(l -> api().triggerDailyDrawOnServer(l));
        String number = String.valueOf(100000 + (System.nanoTime() % 900000));
        activeTicket(number);
        // This third draw holds only the new ticket, so it must yield one winner, one ticket drawn
        // and this number.
        call(l -> api().triggerDailyDrawOnServer(l));

        PastDrawsActivity past = Robolectric.buildActivity(PastDrawsActivity.class).setup().get();
        RecyclerView list = past.findViewById(R.id.past_draws_recyclerview);
        // At least two rows are expected, since the server also keeps the draws of earlier tests.
        await(() -> list.getAdapter().getItemCount() >= 2);
        // Row 0 must be the latest draw, the one just triggered.
        View newest = row(list, 0);
        assertEquals("বিজয়ী নম্বর: " + number, ((TextView) newest.findViewById(R.id.winning_numbers_tv)).getText().toString());
        assertEquals("মোট বিজয়ী: 1 জন", ((TextView) newest.findViewById(R.id.total_winners_tv)).getText().toString());
        assertEquals("মোট টিকিট ড্র হয়েছে: 1টি", ((TextView) newest.findViewById(R.id.total_tickets_drawn_tv)).getText().toString());
        assertEquals("বিজয়ী নম্বর: ঘোষিত হয়নি", ((TextView) row(list, 1).findViewById(R.id.winning_numbers_tv)).getText().toString());
        assertEquals(View.GONE, past.findViewById(R.id.no_past_draws_text_view).getVisibility());
    }

    @Test
    public void pastDrawsFailureShowsMessage() throws Exception {
        loggedInUser(0);
        serverDown();
        PastDrawsActivity past = Robolectric.buildActivity(PastDrawsActivity.class).setup().get();
        // With the server down, the screen falls back to its message and hides the list.
        await(() -> past.findViewById(R.id.no_past_draws_text_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, past.findViewById(R.id.past_draws_recyclerview).getVisibility());
    }
}
