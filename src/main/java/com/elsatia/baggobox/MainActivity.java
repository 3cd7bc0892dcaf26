/*
 * Runs the app's home screen. On creation it wires the buttons, schedules a daily background draw
 * job, starts a countdown to the next 22:00, and then loads ticket types, comments and a one-time
 * offer; each resume repeats the load. Requests go through the shared ApiClient with listener
 * callbacks. The ticket and comment callbacks refill lists held by their adapters and then swap
 * the spinner for the content view. Comments are mirrored into SharedPreferencesManager so the
 * cached copy can be shown when the server or its JSON fails.
 */
package com.elsatia.baggobox;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private ImageButton menuButton, userButton;
    private RecyclerView ticketListRecyclerView;
    private Button seeMoreTicketsButton;
    private TextView countdownTimerText;
    private Button viewPastDrawsButton;
    private EditText commentInputField;
    private Button submitCommentButton;
    private RecyclerView commentsRecyclerView;

    private Button testDrawButton;

    private ProgressBar loadingSpinner;
    private LinearLayout noInternetLayout;
    private Button retryButton;
    private Button settingsButton;
    private ScrollView mainContentScrollView;

    /**
     * Handed to TicketAdapter at setup and afterwards changed only in place, with each change
     * followed by a notify call on the adapter.
     */
    private List<TicketType> availableTicketTypes;
    private TicketAdapter ticketAdapter;
    /**
     * Shared with CommentAdapter in the same way, and also the list written to the local comment
     * cache.
     */
    private List<Comment> commentsList;
    private CommentAdapter commentAdapter;
    /**
     * Kept so that a restart of the countdown or onDestroy can cancel the running timer.
     */
    private CountDownTimer countDownTimer;
    private SharedPreferencesManager prefsManager;
    private ApiClient apiClient;
    // A flag to show the offer only once
    private boolean isOfferShownForSession = false;

    /**
     * Serves both as the unique work name, so repeated onCreate calls do not stack periodic draws,
     * and as the request's tag.
     */
    private static final String LOTTERY_DRAW_WORK_NAME = "LotteryDrawWork";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up before the layout because every loader and the comment handler below use
        // prefsManager and apiClient.
        prefsManager = SharedPreferencesManager.getInstance(this);
        apiClient = ApiClient.getInstance(this);
        NotificationHelper.createNotificationChannel(this);

        setContentView(R.layout.activity_main);

        // Initialize UI components
        menuButton = findViewById(R.id.menu_button);
        userButton = findViewById(R.id.user_button);
        ticketListRecyclerView = findViewById(R.id.ticket_list_recyclerview);
        seeMoreTicketsButton = findViewById(R.id.see_more_tickets_button);
        countdownTimerText = findViewById(R.id.countdown_timer_text);
        viewPastDrawsButton = findViewById(R.id.view_past_draws_button);
        testDrawButton = findViewById(R.id.test_draw_button);
        commentInputField = findViewById(R.id.comment_input_field);
        submitCommentButton = findViewById(R.id.submit_comment_button);
        commentsRecyclerView = findViewById(R.id.comments_recyclerview);
        loadingSpinner = findViewById(R.id.loading_spinner);
        noInternetLayout = findViewById(R.id.no_internet_layout);
        retryButton = findViewById(R.id.retry_button);
        settingsButton = findViewById(R.id.settings_button);
        mainContentScrollView = findViewById(R.id.main_content_scroll_view);

        // Retry reruns the whole check, which shows either the spinner or the offline panel again.
        retryButton.setOnClickListener(v -> checkInternetAndLoadData());
        settingsButton.setOnClickListener(v -> openAppSettings());

        // The lists must exist before the setup methods run, because those methods hand them to
        // the adapters.
        availableTicketTypes = new ArrayList<>();
        setupTicketRecyclerView();
        commentsList = new ArrayList<>();
        setupCommentsRecyclerView();

        menuButton.setOnClickListener(v -> { });
        userButton.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, UserDashboardActivity.class);
            startActivity(intent);
        });
        seeMoreTicketsButton.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, PurchasedLotteryListActivity.class);
            startActivity(intent);
        });
        viewPastDrawsButton.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, PastDrawsActivity.class);
            startActivity(intent);
        });

        testDrawButton.setOnClickListener(v -> triggerTestDraw());

        // Input that is blank after trimming is rejected with a toast. Otherwise the comment
        // appears at once, before the server answers.
        submitCommentButton.setOnClickListener(v -> {
            String commentText = commentInputField.getText().toString().trim();
            if (!commentText.isEmpty()) {
                String author = prefsManager.getUserName();
                // The display date uses minute precision in the device zone, while timestamp keeps
                // epoch milliseconds.
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
                long timestamp = System.currentTimeMillis();
                Comment newComment = new Comment(author, date, commentText, timestamp);
                // Inserting at index 0 keeps the newest comment first, which matches
                // notifyItemInserted(0) and the scroll to the top.
                commentsList.add(0, newComment);
                commentAdapter.notifyItemInserted(0);
                commentsRecyclerView.scrollToPosition(0);
                commentInputField.setText("");
                // The local cache is written before the upload. A failed upload takes the comment
                // back out and returns its text to the field.
                prefsManager.saveComments(commentsList);
                apiClient.saveComment(newComment, new ApiClient.ApiResponseListener() {
                    @Override
                    public void onSuccess(String response) { }
                    @Override
                    public void onError(String errorMessage) {
                        // The same object is removed, the whole list is redrawn and the cache is
                        // rewritten so it matches the screen again, and the typed text is put back
                        // for another try.
                        commentsList.remove(newComment);
                        commentAdapter.notifyDataSetChanged();
                        prefsManager.saveComments(commentsList);
                        commentInputField.setText(commentText);
                        Toast.makeText(MainActivity.this, "মন্তব্য সেভ করতে ব্যর্থ: " + errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                Toast.makeText(MainActivity.this, "দয়া করে একটি মন্তব্য লিখুন", Toast.LENGTH_SHORT).show();
            }
        });

        // The draw job and the countdown are set up once per creation, not in onResume. The data
        // load runs here and again in onResume.
        scheduleLotteryDraw();
        startCountdownTimer();
        checkInternetAndLoadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkInternetAndLoadData();
    }

    /**
     * Starts the ticket, comment and offer requests together. The ticket and comment callbacks
     * each call showContent, so the content appears as soon as either one returns.
     */
    private void checkInternetAndLoadData() {
        if (isNetworkAvailable()) {
            showLoading();
            loadTicketTypesFromApi();
            loadComments();
            // Fetch the offer only if it hasn't been shown yet in this session
            if (!isOfferShownForSession) {
                fetchAndShowOffer();
            }
        } else {
            showNoInternet();
        }
    }

    /**
     * True only when a connectivity service exists and its active network reports as connected.
     * This checks the link, not whether the server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        return false;
    }

    /**
     * After each of these three methods, exactly one of the spinner, the content and the offline
     * panel is visible.
     */
    private void showLoading() {
        loadingSpinner.setVisibility(View.VISIBLE);
        mainContentScrollView.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        loadingSpinner.setVisibility(View.GONE);
        mainContentScrollView.setVisibility(View.VISIBLE);
        noInternetLayout.setVisibility(View.GONE);
    }

    private void showNoInternet() {
        loadingSpinner.setVisibility(View.GONE);
        mainContentScrollView.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the device's general settings screen rather than this app's page, so the user can turn
     * on a connection.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivity(intent);
    }

    /**
     * On success the server list replaces the local one outright, even when it is empty, and is
     * written to the cache; a JSON null body leaves the list empty. A parse failure or a request
     * error falls back to the cached comments instead.
     */
    private void loadComments() {
        apiClient.loadCommentsFromServer(new ApiClient.ApiResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<Comment>>(){}.getType();
                    List<Comment> loadedComments = gson.fromJson(response, listType);
                    commentsList.clear();
                    if (loadedComments != null) {
                        commentsList.addAll(loadedComments);
                    }
                    prefsManager.saveComments(commentsList);
                    commentAdapter.notifyDataSetChanged();
                } catch (JsonSyntaxException e) {
                    loadLocalComments();
                } catch (Exception e) {
                    loadLocalComments();
                }
                showContent();
            }
            @Override
            public void onError(String errorMessage) {
                loadLocalComments();
                showContent();
            }
        });
    }

    /**
     * Shows whatever SharedPreferencesManager last saved; a null result leaves the list empty.
     */
    private void loadLocalComments() {
        List<Comment> localComments = prefsManager.getComments();
        commentsList.clear();
        if (localComments != null) {
            commentsList.addAll(localComments);
        }
        commentAdapter.notifyDataSetChanged();
    }

    private void setupTicketRecyclerView() {
        // Lays out the ticket types as a single horizontal row.
        ticketListRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ticketAdapter = new TicketAdapter(this, availableTicketTypes);
        ticketListRecyclerView.setAdapter(ticketAdapter);
    }

    /**
     * Unlike the comment loader, a null or empty server list leaves the current ticket types
     * untouched, so an earlier load or the fixed list stays on screen. A parse failure or a
     * request error replaces the list with the five fixed entries from setupDummyTicketData.
     */
    private void loadTicketTypesFromApi() {
        apiClient.loadTicketTypesFromServer(new ApiClient.ApiResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<TicketType>>(){}.getType();
                    List<TicketType> loadedTicketTypes = gson.fromJson(response, listType);

                    if (loadedTicketTypes != null && !loadedTicketTypes.isEmpty()) {
                        availableTicketTypes.clear();
                        availableTicketTypes.addAll(loadedTicketTypes);
                        ticketAdapter.notifyDataSetChanged();
                    }
                } catch (JsonSyntaxException e) {
                    setupDummyTicketData();
                    ticketAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    setupDummyTicketData();
                    ticketAdapter.notifyDataSetChanged();
                }
                showContent();
            }
            @Override
            public void onError(String errorMessage) {
                setupDummyTicketData();
                ticketAdapter.notifyDataSetChanged();
                showContent();
            }
        });
    }

    /**
     * Fills the list with five fixed ticket types with ids 1 to 5, empty fourth and fifth
     * arguments and true as the last argument. Callers must notify the adapter themselves.
     */
    private void setupDummyTicketData() {
        availableTicketTypes.clear();
        availableTicketTypes.add(new TicketType(1, "লটারি বক্স - গোল্ড", "৳৫০", "", "", true));
        availableTicketTypes.add(new TicketType(2, "লটারি বক্স - সিলভার", "৳১০০", "", "", true));
        availableTicketTypes.add(new TicketType(3, "লটারি বক্স - ব্রোঞ্জ", "৳২৫০", "", "", true));
        availableTicketTypes.add(new TicketType(4, "লটারি বক্স - ডায়মন্ড", "৳৫০০", "", "", true));
        availableTicketTypes.add(new TicketType(5, "লটারি বক্স - প্ল্যাটিনাম", "৳১০০০", "", "", true));
    }

    private void setupCommentsRecyclerView() {
        commentsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        commentAdapter = new CommentAdapter(commentsList);
        commentsRecyclerView.setAdapter(commentAdapter);
    }

    /**
     * Counts down to the next 22:00 in device time. At 21:30 the timer runs 30 minutes. At 22:00
     * or later the >= test moves the target to the next day, so at 23:00 it runs 23 hours.
     */
    private void startCountdownTimer() {
        Calendar targetTime = Calendar.getInstance();
        targetTime.set(Calendar.HOUR_OF_DAY, 22);
        targetTime.set(Calendar.MINUTE, 0);
        targetTime.set(Calendar.SECOND, 0);
        targetTime.set(Calendar.MILLISECOND, 0);
        Calendar now = Calendar.getInstance();
        if (now.getTimeInMillis() >= targetTime.getTimeInMillis()) {
            targetTime.add(Calendar.DAY_OF_YEAR, 1);
        }
        long timeLeftMillis = targetTime.getTimeInMillis() - now.getTimeInMillis();
        // Cancelling the previous timer keeps a restart from onFinish from leaving two timers
        // writing to the same text.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timeLeftMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remainder by subtracting whole larger units. For example, 3,723,000
                // ms gives 1 h, 62 - 60 = 2 min and 3723 - 3720 = 3 s, shown as "01:02:03".
                String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                countdownTimerText.setText(timeLeftFormatted);
            }
            @Override
            public void onFinish() {
                countdownTimerText.setText("ড্র সম্পন্ন হয়েছে!");
                // The restart computes the next target from the current time, so the countdown
                // continues day after day.
                startCountdownTimer();
            }
        }.start();
    }

    /**
     * Enqueues a 24-hour LotteryDrawWorker job that needs a network connection, with its first run
     * delayed to the next 22:00. With KEEP, the new request is discarded when work under this name
     * already exists, so the first enqueue fixes the schedule and later launches do not shift it.
     */
    private void scheduleLotteryDraw() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        PeriodicWorkRequest drawWorkRequest =
                new PeriodicWorkRequest.Builder(LotteryDrawWorker.class, 24, TimeUnit.HOURS, calculateInitialDelay(), TimeUnit.MILLISECONDS)
                        .setConstraints(constraints)
                        .addTag(LOTTERY_DRAW_WORK_NAME)
                        .build();
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
                LOTTERY_DRAW_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                drawWorkRequest
        );
    }

    /**
     * Returns the milliseconds until today's 22:00, or until the same time a day later if it has
     * passed. At 21:30 it returns 1,800,000. At 23:00 it gets -3,600,000 and adds 86,400,000,
     * giving 82,800,000. At exactly 22:00:00.000 it returns 0.
     */
    private long calculateInitialDelay() {
        Calendar now = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.set(Calendar.HOUR_OF_DAY, 22);
        target.set(Calendar.MINUTE, 0);
        target.set(Calendar.SECOND, 0);
        target.set(Calendar.MILLISECOND, 0);
        long delay = target.getTimeInMillis() - now.getTimeInMillis();
        if (delay < 0) {
            delay += TimeUnit.DAYS.toMillis(1);
        }
        return delay;
    }

    /**
     * Runs the same worker once after 5 seconds, with no network constraint and outside the unique
     * name. Each tap therefore enqueues another run alongside the daily schedule.
     */
    private void triggerTestDraw() {
        OneTimeWorkRequest testDrawRequest =
                new OneTimeWorkRequest.Builder(LotteryDrawWorker.class)
                        .setInitialDelay(5, TimeUnit.SECONDS)
                        .addTag("test_draw_tag")
                        .build();
        WorkManager.getInstance(this).enqueue(testDrawRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks that would otherwise keep setting the text of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Uses ApiClient's one Volley queue. A missing "status", "title" or "message" throws
     * inside the try and is silently dropped, as is any network error.
     */
    private void fetchAndShowOffer() {
        // The path is appended straight to getBaseUrl() with no separator added.
        String url = apiClient.getBaseUrl() + "api/get_active_offer.php";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, url, null,
                response -> {
                    try {
                        // onCreate and the first onResume both fetch, so an answer may arrive after the offer was shown.
                        if (!isOfferShownForSession && response.getString("status").equals("success")) {
                            if (response.has("data") && !response.isNull("data")) {
                                JSONObject offerDataJson = response.getJSONObject("data");

                                String title = offerDataJson.getString("title");
                                String message = offerDataJson.getString("message");
                                // image_url is optional; a missing key gives an empty string,
                                // which showOfferPopUp treats as no image.
                                String imageUrl = offerDataJson.optString("image_url", "");

                                showOfferPopUp(title, message, imageUrl);
                                // Set flag to true so the offer doesn't show again
                                isOfferShownForSession = true;
                            }
                        }
                    } catch (Exception e) {
                        // Error parsing offer, do nothing
                    }
                },
                error -> {
                    // Error fetching offer, do nothing
                });
        apiClient.getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Builds the dialog from custom_offer_dialog and sets the title and message as given.
     */
    private void showOfferPopUp(String title, String message, String imageUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_offer_dialog, null);
        builder.setView(dialogView);
        TextView titleTextView = dialogView.findViewById(R.id.offer_title);
        TextView messageTextView = dialogView.findViewById(R.id.offer_message);
        ImageView offerImageView = dialogView.findViewById(R.id.offer_image);
        titleTextView.setText(title);
        messageTextView.setText(message);
        // The literal text "null", such as a JSON null turned into text, counts as no image along
        // with null and empty. In those cases the image view is hidden and Glide is not called.
        if (imageUrl != null && !imageUrl.isEmpty() && !imageUrl.equals("null")) {
            Glide.with(this).load(imageUrl).into(offerImageView);
            offerImageView.setVisibility(View.VISIBLE);
        } else {
            offerImageView.setVisibility(View.GONE);
        }
        builder.setPositiveButton("বন্ধ করুন", (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
