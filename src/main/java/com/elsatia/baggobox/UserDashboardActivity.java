/*
 * Drives the signed-in user's dashboard. It first shows the cached profile, wallet balance and
 * lottery statistics from SharedPreferencesManager. Whenever the activity is created or resumed
 * and a network is up, it refreshes them and the lottery and comment lists through ApiClient. The
 * three async loads run side by side, and each calls showContent when it finishes, so the loading
 * state ends at the first reply; a failed load falls back to the copy saved in preferences. The
 * activity also serves as listener for the withdraw, add-balance, comment and success dialogs,
 * applying their results locally and on the server, and it schedules a daily background lottery
 * draw job.
 */
package com.elsatia.baggobox;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User Dashboard Activity.
 * Handles displaying user profile, wallet, lottery history, and comments.
 */
public class UserDashboardActivity extends AppCompatActivity implements WithdrawAmountDialogFragment.WithdrawalRequestListener, AddBalanceDetailsDialogFragment.OnBalanceRequestSubmitListener, CommentDialogFragment.CommentDialogListener, SuccessDialogFragment.SuccessDialogListener {

    /**
     * Unique WorkManager name; because enqueueing under it uses KEEP, repeated onCreate calls
     * leave exactly one scheduled draw job.
     */
    private static final String LOTTERY_DRAW_WORK_NAME = "LotteryDrawWork";

    private ImageButton backButton;
    private Button logoutButton, telegramButton, shareReferralButton;
    private CircleImageView profileImage;
    private EditText editUserName;
    private TextView displayUserId;
    private Button editProfileButton, saveProfileButton;

    private TextView walletBalanceDisplay;
    private Button addBalanceButton, withdrawButton, withdrawalHistoryButton;
    private TextView totalWinningsText, totalPurchasedAmountText, totalPurchasedLotteriesCount, activeLotteriesCount, totalWinsCount;
    private Button buyLotteryButton;
    private RecyclerView lotteryHistoryRecyclerView;
    private LotteryHistoryAdapter lotteryHistoryAdapter;
    /**
     * Backing list given to LotteryHistoryAdapter in onCreate; the loaders clear and refill this
     * same list object and then notify the adapter, and a successful server load also writes it to
     * preferences.
     */
    private List<PurchasedLottery> purchasedLotteryListForAdapter;
    private TextView referralCodeTextView;

    private Button addCommentButton;
    private RecyclerView commentsRecyclerView;
    private CommentAdapter commentAdapter;
    /**
     * Created at declaration so onCommentSubmitted and the loaders can add to it before any server
     * reply; it is changed in place, and a locally submitted comment goes to index 0.
     */
    private List<Comment> commentsList = new ArrayList<>();

    private SharedPreferencesManager prefsManager;
    private WithdrawalRequestManager withdrawalRequestManager;
    private ApiClient apiClient;

    // No internet handling
    private ProgressBar loadingSpinner;
    private LinearLayout noInternetLayout;
    private Button retryButton, settingsButton;
    private ScrollView mainContentScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_dashboard);

        // The three managers are fetched before any view wiring because setClickListeners, the
        // loaders and the dialog callbacks all read them.
        prefsManager = SharedPreferencesManager.getInstance(this);
        withdrawalRequestManager = WithdrawalRequestManager.getInstance(this);
        apiClient = ApiClient.getInstance(this);

        // Initialize views
        backButton = findViewById(R.id.back_button);
        logoutButton = findViewById(R.id.logout_button);
        telegramButton = findViewById(R.id.telegram_button);
        profileImage = findViewById(R.id.profile_image);
        editUserName = findViewById(R.id.edit_user_name);
        displayUserId = findViewById(R.id.display_user_id);
        editProfileButton = findViewById(R.id.edit_profile_button);
        saveProfileButton = findViewById(R.id.save_profile_button);

        referralCodeTextView = findViewById(R.id.referral_code_text_view);
        shareReferralButton = findViewById(R.id.share_referral_button);

        walletBalanceDisplay = findViewById(R.id.wallet_balance_display);

        addBalanceButton = findViewById(R.id.add_balance_button);
        withdrawButton = findViewById(R.id.withdraw_button);
        withdrawalHistoryButton = findViewById(R.id.withdrawal_history_button);

        totalWinningsText = findViewById(R.id.total_winnings_text);
        totalPurchasedAmountText = findViewById(R.id.total_purchased_amount_text);
        totalPurchasedLotteriesCount = findViewById(R.id.total_purchased_lotteries_count);
        activeLotteriesCount = findViewById(R.id.active_lotteries_count);
        totalWinsCount = findViewById(R.id.total_wins_count);
        buyLotteryButton = findViewById(R.id.buy_lottery_button);

        lotteryHistoryRecyclerView = findViewById(R.id.lottery_history_recyclerview);
        // The lottery history cards scroll sideways, unlike the vertical comment list set up
        // below.
        lotteryHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter starts on an empty list that fills once loadLotteryHistory or its local
        // fallback runs.
        purchasedLotteryListForAdapter = new ArrayList<>();
        lotteryHistoryAdapter = new LotteryHistoryAdapter(purchasedLotteryListForAdapter);
        lotteryHistoryRecyclerView.setAdapter(lotteryHistoryAdapter);

        addCommentButton = findViewById(R.id.add_comment_button);
        commentsRecyclerView = findViewById(R.id.comments_recycler_view);
        commentsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        commentAdapter = new CommentAdapter(commentsList);
        commentsRecyclerView.setAdapter(commentAdapter);

        // Initialize no internet handling views
        loadingSpinner = findViewById(R.id.loading_spinner);
        noInternetLayout = findViewById(R.id.no_internet_layout);
        retryButton = findViewById(R.id.retry_button);
        settingsButton = findViewById(R.id.settings_button);
        mainContentScrollView = findViewById(R.id.main_content_scroll_view);

        // Starts read-only, so the name field cannot be edited until the edit button is pressed.
        setProfileEditMode(false);
        setClickListeners();
        // Runs on every create; the KEEP policy makes it a no-op when the job already exists.
        scheduleLotteryDrawWorker();

        // Check internet and load data
        checkInternetAndLoadData();

        // Display referral code (from SharedPreferences)
        String currentUserAppId = prefsManager.getUserAppId();
        // The user app id doubles as the referral code; when it is null or empty a fixed "not
        // found" text is shown, and shareReferralLink refuses to share under the same condition.
        if (currentUserAppId != null && !currentUserAppId.isEmpty()) {
            referralCodeTextView.setText(currentUserAppId);
        } else {
            referralCodeTextView.setText("কোড পাওয়া যায়নি"); // "Code not found"
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads everything each time the screen returns to the foreground, so balance or list
        // changes made elsewhere appear here.
        checkInternetAndLoadData();
    }

    private void setClickListeners() {
        // The back, retry and settings buttons are null-checked so a layout may leave them out;
        // the other buttons are used directly.
        if (backButton != null) {
            backButton.setOnClickListener(v -> finish());
        }

        logoutButton.setOnClickListener(v -> performLogout());
        telegramButton.setOnClickListener(v -> openTelegram());
        editProfileButton.setOnClickListener(v -> setProfileEditMode(true));
        saveProfileButton.setOnClickListener(v -> saveUserProfile());
        addBalanceButton.setOnClickListener(v -> showAddBalanceDetailsDialog());
        withdrawButton.setOnClickListener(v -> showWithdrawDialog());
        withdrawalHistoryButton.setOnClickListener(v -> navigateToWithdrawalHistory());
        buyLotteryButton.setOnClickListener(v -> navigateToMainLotteryPurchase());
        addCommentButton.setOnClickListener(v -> showCommentDialog());
        shareReferralButton.setOnClickListener(v -> shareReferralLink());
        if (retryButton != null) {
            // Retry repeats the network check and all three loads, so the no-internet panel goes
            // away only once a connection is seen.
            retryButton.setOnClickListener(v -> checkInternetAndLoadData());
        }
        if (settingsButton != null) {
            settingsButton.setOnClickListener(v -> openAppSettings());
        }
    }

    private void performLogout() {
        // Session data is cleared before LoginActivity starts, so the login screen does not find a
        // logged-in user.
        prefsManager.clearUserSession();
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the login screen
        // cannot return to this dashboard.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void openTelegram() {
        String telegramAppUri = "https://t.me/+exampleGroupInvite";
        String telegramWebUrl = "https://t.me/+exampleGroupInvite";

        try {
            Intent telegramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(telegramAppUri));
            // Restricting the intent to the Telegram package makes startActivity throw when that
            // app is missing, which leads to the unrestricted fallback below that a browser can
            // handle.
            telegramIntent.setPackage("org.telegram.messenger");
            startActivity(telegramIntent);
        } catch (Exception e) {
            Log.e("UserDashboardActivity", "Telegram app not found, opening web link: " + e.getMessage());
            try {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(telegramWebUrl));
                startActivity(webIntent);
            } catch (Exception ex) {
                Log.e("UserDashboardActivity", "Could not open Telegram web link either: " + ex.getMessage());
                // Reached only when neither the Telegram app nor any other handler accepts the
                // link; the toast asks the user to install Telegram.
                Toast.makeText(this, "টেলিগ্রাম খুলতে ব্যর্থ। অনুগ্রহ করে টেলিগ্রাম অ্যাপ ইনস্টল করুন।", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void checkInternetAndLoadData() {
        // Offline, none of the loads run and cached data is not drawn either; the user sees only
        // the no-internet panel until retry or the next resume.
        if (isNetworkAvailable()) {
            // The spinner stays up until the first of the three load callbacks calls showContent.
            showLoading();
            loadUserProfile();
            loadLotteryHistory();
            loadComments();
        } else {
            showNoInternet();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // True only when there is an active network that reports itself connected; a null
            // ConnectivityManager counts as offline.
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return false;
    }

    /**
     * This and the next two methods each make exactly one of spinner, content and no-internet
     * panel visible, so the three states never overlap.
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

    private void openAppSettings() {
        // Opens the device's general settings screen rather than this app's details page, so the
        // user can turn on Wi-Fi or mobile data.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivity(intent);
    }

    /**
     * Loads user profile data from SharedPreferences and the server, and updates the UI.
     */
    private void loadUserProfile() {
        // Cached name and id are shown at once so the fields are not blank while the server call
        // runs.
        String savedName = prefsManager.getUserName();
        editUserName.setText(savedName);
        displayUserId.setText("ইউজার আইডি: #" + prefsManager.getUserAppId());

        String userAppId = prefsManager.getUserAppId();

        // Load data from server
        apiClient.loadUserDataFromServer(userAppId, new ApiClient.ApiResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject userData = new JSONObject(response);

                    // Update user name from server
                    String serverName = userData.getString("user_name");
                    // getString throws JSONException when user_name is missing, so then neither
                    // value is stored; when only wallet_balance is missing, the name is saved but
                    // the balance keeps its cached value.
                    prefsManager.setUserName(serverName);

                    // Update wallet balance from server
                    int serverBalance = userData.getInt("wallet_balance");
                    prefsManager.setWalletBalance(serverBalance);

                    // updateDashboardUI reads the balance back from preferences, so it must follow
                    // the setters; the name field is not refreshed here and shows the server name
                    // only after the next load.
                    updateDashboardUI();
                } catch (JSONException e) {
                    updateDashboardUI();
                }
                showContent(); // Even if JSON parsing fails, show content
            }

            @Override
            public void onError(String errorMessage) {
                // On a server error the dashboard is still drawn from the values cached in
                // preferences.
                updateDashboardUI();
                showContent(); // Always show content as long as internet is there
            }
        });
    }

    /**
     * Updates the dashboard UI elements with current data.
     */
    private void updateDashboardUI() {
        // The balance is an int shown without decimals, so a stored 250 appears as the taka sign
        // followed by 250.
        walletBalanceDisplay.setText(String.format(Locale.getDefault(), "৳%d", prefsManager.getWalletBalance()));
        // Statistics come from the lotteries saved in preferences at this moment, so they can
        // reflect an earlier load until loadLotteryHistory has saved fresh data and this method
        // runs again.
        updateLotteryStatistics();
    }

    /**
     * Sets the edit mode for the user profile.
     * @param enable true to enable editing, false to disable.
     */
    private void setProfileEditMode(boolean enable) {
        // All four flags follow the same value so the field is either fully editable or fully
        // locked.
        editUserName.setEnabled(enable);
        editUserName.setFocusable(enable);
        editUserName.setClickable(enable);
        editUserName.setFocusableInTouchMode(enable);

        if (enable) {
            editProfileButton.setVisibility(View.GONE);
            saveProfileButton.setVisibility(View.VISIBLE);
            // Focus is requested before showSoftInput because the keyboard is shown for the
            // focused field.
            editUserName.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editUserName, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            editProfileButton.setVisibility(View.VISIBLE);
            saveProfileButton.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The keyboard is hidden through the field's window token, and flags 0 add no
                // extra conditions.
                imm.hideSoftInputFromWindow(editUserName.getWindowToken(), 0);
            }
        }
    }

    /**
     * Saves the user's profile name locally and to the server.
     */
    private void saveUserProfile() {
        // The name is trimmed, so input of only spaces counts as empty; it is rejected with a
        // toast and the field stays in edit mode.
        String userName = editUserName.getText().toString().trim();

        if (userName.isEmpty()) {
            Toast.makeText(this, "দয়া করে আপনার নাম লিখুন।", Toast.LENGTH_SHORT).show();
            return;
        }

        // Stored locally before the server call and not rolled back if that call fails, so the
        // device keeps the new name either way.
        prefsManager.setUserName(userName);
        Toast.makeText(this, "প্রোফাইল নাম সেভ করা হচ্ছে...", Toast.LENGTH_SHORT).show();

        String userAppId = prefsManager.getUserAppId();
        // Save user data to server (only name)
        apiClient.saveUserData(userAppId, userName, new ApiClient.ApiResponseListener() {
            @Override
            public void onSuccess(String response) {
                Toast.makeText(UserDashboardActivity.this, "প্রোফাইল সফলভাবে সার্ভারে সেভ হয়েছে।", Toast.LENGTH_SHORT).show();
                // Both outcomes leave edit mode; only the toast text differs.
                setProfileEditMode(false);
            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(UserDashboardActivity.this, "প্রোফাইল সেভ করতে ব্যর্থ: " + errorMessage, Toast.LENGTH_LONG).show();
                setProfileEditMode(false);
            }
        });
    }

    /**
     * Updates lottery statistics based on stored purchased lotteries.
     */
    private void updateLotteryStatistics() {
        List<PurchasedLottery> purchasedLotteries = prefsManager.getPurchasedLotteries();
        // Totals are summed as doubles and truncated to int only for display: prices 50.0 and
        // 100.5 with one winner whose prize is 200.9 show 150 purchased and 200 won.
        double totalWinnings = 0;
        double totalPurchasedAmount = 0;
        int totalWins = 0;
        int activeLotteries = 0;

        if (purchasedLotteries != null) {
            for (PurchasedLottery lottery : purchasedLotteries) {
                // Every lottery's price counts toward the purchased total whatever its status;
                // prize amounts are added only for winners.
                totalPurchasedAmount += lottery.getParsedPrice();

                if (lottery.isWinner()) {
                    totalWinnings += lottery.getParsedPrizeAmount();
                    totalWins++;
                }
                // Both "Active" and "0" count as active, so lotteries with statuses Active, 0 and
                // Completed give an active count of 2.
                if ("Active".equals(lottery.getStatus()) || "0".equals(lottery.getStatus())) {
                    activeLotteries++;
                }
            }
        }

        totalWinningsText.setText(String.format(Locale.getDefault(), "মোট প্রাপ্তি: ৳%d", (int) totalWinnings));
        totalPurchasedAmountText.setText(String.format(Locale.getDefault(), "মোট কেনা টাকার পরিমাণ: ৳%d", (int) totalPurchasedAmount));
        // A null list from preferences counts as zero purchases.
        totalPurchasedLotteriesCount.setText(String.format(Locale.getDefault(), "মোট কেনা লটারি: %d", purchasedLotteries != null ? purchasedLotteries.size() : 0));
        totalWinsCount.setText(String.format(Locale.getDefault(), "মোট জয়: %d", totalWins));
        activeLotteriesCount.setText(String.format(Locale.getDefault(), "সক্রিয় লটারি: %d", activeLotteries));
    }

    /**
     * Loads the lottery purchase history from the server and updates the RecyclerView.
     */
    private void loadLotteryHistory() {
        String userAppId = prefsManager.getUserAppId();

        apiClient.loadPurchasedLotteriesFromServer(userAppId, new ApiClient.ApiResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds PurchasedLottery objects rather than generic maps.
                    Type listType = new TypeToken<ArrayList<PurchasedLottery>>() {}.getType();
                    List<PurchasedLottery> loadedLotteries = gson.fromJson(response, listType);

                    if (purchasedLotteryListForAdapter == null) {
                        purchasedLotteryListForAdapter = new ArrayList<>();
                    }
                    // When the reply parses to null the list is emptied, but preferences keep
                    // their earlier lotteries because saving happens only in the non-null branch.
                    purchasedLotteryListForAdapter.clear();
                    if (loadedLotteries != null) {
                        purchasedLotteryListForAdapter.addAll(loadedLotteries);
                        // Saving here is what lets loadLocalLotteryHistory and
                        // updateLotteryStatistics work from preferences later.
                        prefsManager.savePurchasedLotteries(purchasedLotteryListForAdapter);
                    }

                    if (lotteryHistoryAdapter == null) {
                        lotteryHistoryAdapter = new LotteryHistoryAdapter(purchasedLotteryListForAdapter);
                        lotteryHistoryRecyclerView.setAdapter(lotteryHistoryAdapter);
                    } else {
                        lotteryHistoryAdapter.notifyDataSetChanged();
                    }
                } catch (JsonSyntaxException e) {
                    // Any parse or processing failure falls back to the list last saved in
                    // preferences instead of leaving the history empty.
                    loadLocalLotteryHistory();
                } catch (Exception e) {
                    loadLocalLotteryHistory();
                }
                // Runs whether parsing succeeded or fell back, so this load always ends the
                // loading state.
                showContent();
            }

            @Override
            public void onError(String errorMessage) {
                loadLocalLotteryHistory();
                showContent();
            }
        });
    }

    private void loadLocalLotteryHistory() {
        // Fallback used after a server error or an unparseable reply; it only reads preferences
        // and never writes them.
        List<PurchasedLottery> localLotteries = prefsManager.getPurchasedLotteries();
        if (purchasedLotteryListForAdapter == null) {
            purchasedLotteryListForAdapter = new ArrayList<>();
        } else {
            purchasedLotteryListForAdapter.clear();
        }
        if (localLotteries != null) {
            purchasedLotteryListForAdapter.addAll(localLotteries);
        }
        // The adapter is created only if it was never set; otherwise notifyDataSetChanged redraws
        // from the refilled list.
        if (lotteryHistoryAdapter == null) {
            lotteryHistoryAdapter = new LotteryHistoryAdapter(purchasedLotteryListForAdapter);
            lotteryHistoryRecyclerView.setAdapter(lotteryHistoryAdapter);
        } else {
            lotteryHistoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads comments from the server and updates the RecyclerView.
     */
    private void loadComments() {
        // Comments are fetched without a user id, so every user receives the same list.
        apiClient.loadCommentsFromServer(new ApiClient.ApiResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<Comment>>() {}.getType();
                    List<Comment> loadedComments = gson.fromJson(response, listType);

                    if (commentsList == null) {
                        commentsList = new ArrayList<>();
                    }
                    commentsList.clear();
                    if (loadedComments != null) {
                        commentsList.addAll(loadedComments);
                    }
                    // Unlike the lottery history, comments are saved even when the reply parsed to
                    // null, which stores an empty list.
                    prefsManager.saveComments(commentsList);

                    if (commentAdapter == null) {
                        commentAdapter = new CommentAdapter(commentsList);
                        commentsRecyclerView.setAdapter(commentAdapter);
                    } else {
                        commentAdapter.notifyDataSetChanged();
                    }
                } catch (JsonSyntaxException e) {
                    // Parse failures fall back to the comments last saved in preferences.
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

    private void loadLocalComments() {
        // Reads the comments last written by loadComments or onCommentSubmitted.
        List<Comment> localComments = prefsManager.getComments();
        if (commentsList == null) {
            commentsList = new ArrayList<>();
        } else {
            commentsList.clear();
        }
        if (localComments != null) {
            commentsList.addAll(localComments);
        }
        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter(commentsList);
            commentsRecyclerView.setAdapter(commentAdapter);
        } else {
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Schedules the LotteryDrawWorker to run periodically.
     */
    private void scheduleLotteryDrawWorker() {
        // The job waits for any connected network; WorkManager holds it until one is available.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // Asks WorkManager to run LotteryDrawWorker about every 24 hours; the system may shift
        // each run within its period.
        PeriodicWorkRequest lotteryDrawRequest =
                new PeriodicWorkRequest.Builder(LotteryDrawWorker.class, 24, TimeUnit.HOURS)
                        .setConstraints(constraints)
                        .build();

        // KEEP leaves an already enqueued job with this name untouched, so its period is not
        // restarted each time the dashboard opens.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
                LOTTERY_DRAW_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                lotteryDrawRequest);
    }

    /**
     * Shows the dialog fragment to submit add balance details.
     */
    private void showAddBalanceDetailsDialog() {
        AddBalanceDetailsDialogFragment dialogFragment = new AddBalanceDetailsDialogFragment();
        // This activity implements the dialog's listener interface, whose callbacks are
        // onBalanceRequestSubmit and onBalanceRequestCancel.
        dialogFragment.show(getSupportFragmentManager(), "AddBalanceDetailsDialogFragment");
    }

    /**
     * Shows the dialog for withdrawing amount.
     */
    private void showWithdrawDialog() {
        WithdrawAmountDialogFragment dialogFragment = new WithdrawAmountDialogFragment();
        // Results come back through onWithdrawalRequest or onWithdrawalCancel, which this activity
        // implements.
        dialogFragment.show(getSupportFragmentManager(), "WithdrawAmountDialogFragment");
    }

    /**
     * Navigates to the Withdrawal History Activity.
     */
    private void navigateToWithdrawalHistory() {
        Intent intent = new Intent(this, WithdrawalHistoryActivity.class);
        startActivity(intent);
    }

    /**
     * Navigates to the main lottery purchase screen (MainActivity).
     */
    private void navigateToMainLotteryPurchase() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the dialog fragment for adding a comment.
     */
    private void showCommentDialog() {
        CommentDialogFragment dialogFragment = new CommentDialogFragment();
        // Results come back through onCommentSubmitted or onCommentCancelled, which this activity
        // implements.
        dialogFragment.show(getSupportFragmentManager(), "CommentDialogFragment");
    }

    @Override
    public void onWithdrawalRequest(double amount, String paymentMethod, String accountNumber) {
        // The balance is captured before the deduction so onError can restore exactly this value.
        int currentBalance = prefsManager.getWalletBalance();

        // When the balance is below the amount, the method does nothing: no message, no deduction
        // and no server call.
        if (currentBalance >= amount) {
            // The amount is cast to int, dropping any fraction, so a balance of 100 and an amount
            // of 40.9 leave 60.
            int newBalance = currentBalance - (int) amount;
            prefsManager.setWalletBalance(newBalance);
            // The deduction is shown before the server replies.
            updateDashboardUI();

            // A random UUID gives each request its own id, and the status starts as Pending.
            String requestId = UUID.randomUUID().toString();
            long timestamp = System.currentTimeMillis();
            WithdrawalRequest request = new WithdrawalRequest(requestId, amount, paymentMethod, accountNumber, timestamp, "Pending");

            apiClient.saveWithdrawalRequest(request, new ApiClient.ApiResponseListener() {
                @Override
                public void onSuccess(String response) {
                    showSuccessDialog("উত্তোলন অনুরোধ জমা!", String.format(Locale.getDefault(), "৳%d টাকা উত্তোলনের অনুরোধ জমা পড়েছে। ২৪ ঘন্টার মধ্যে এপ্রুভাল এর জন্য অপেক্ষা করুন।", (int) amount));
                    // The local copy in WithdrawalRequestManager is stored only after the server
                    // accepted the request.
                    saveWithdrawalRequestLocally(request);
                }

                @Override
                public void onError(String errorMessage) {
                    // Restore the balance deducted before the request
                    prefsManager.setWalletBalance(currentBalance);
                    // The balance is set back to the captured value, which also overwrites any
                    // balance change saved between the request and this error.
                    updateDashboardUI();
                    Toast.makeText(UserDashboardActivity.this, "উত্তোলন অনুরোধ জমা দিতে ব্যর্থ: " + errorMessage, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onWithdrawalCancel() {
        Toast.makeText(this, "উত্তোলন বাতিল করা হয়েছে।", Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing when the manager is null, so the request then exists only on the server.
     */
    private void saveWithdrawalRequestLocally(WithdrawalRequest request) {
        if (withdrawalRequestManager != null) {
            withdrawalRequestManager.addWithdrawalRequest(request);
        }
    }

    @Override
    public void onCommentSubmitted(String commentText) {
        String author = prefsManager.getUserName();
        // The date text uses a year-month-day hour:minute pattern in the device locale, while the
        // separate millisecond timestamp is kept as well.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
        long timestamp = System.currentTimeMillis();
        Comment newComment = new Comment(author, date, commentText, timestamp);

        if (commentsList == null) {
            commentsList = new ArrayList<>();
        }
        // The newest comment goes to index 0, matching the insert notice and the scroll to the top
        // below.
        commentsList.add(0, newComment);

        if (commentAdapter != null) {
            commentAdapter.notifyItemInserted(0);
            commentsRecyclerView.scrollToPosition(0);
        } else {
            loadComments();
            commentsRecyclerView.scrollToPosition(0);
        }

        // Saved locally before the server replies, so the comment survives a restart while the
        // upload is still pending.
        prefsManager.saveComments(commentsList);

        apiClient.saveComment(newComment, new ApiClient.ApiResponseListener() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(String errorMessage) {
                // On failure the same comment object is removed, the list redrawn and preferences
                // rewritten, so the local copy again leaves it out.
                commentsList.remove(newComment);
                commentAdapter.notifyDataSetChanged();
                prefsManager.saveComments(commentsList);
                Toast.makeText(UserDashboardActivity.this, "মন্তব্য সেভ করতে ব্যর্থ: " + errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onCommentCancelled() {
    }

    @Override
    public void onBalanceRequestSubmit(double amount, String paymentMethod, String accountNumber, String transactionId) {
        // The balance is not changed here; the request only goes to the server for approval,
        // unlike a withdrawal, which deducts at once.
        String userAppId = prefsManager.getUserAppId();
        long timestamp = System.currentTimeMillis();

        apiClient.submitAddBalanceRequest(userAppId, amount, paymentMethod, accountNumber, timestamp, transactionId, new ApiClient.ApiResponseListener() {
            @Override
            public void onSuccess(String response) {
                // The amount in the message is cast to int, so 500.75 is shown as 500.
                showSuccessDialog("অনুরোধ জমা হয়েছে!", String.format(Locale.getDefault(), "৳%d টাকা যোগ করার অনুরোধ জমা পড়েছে। অ্যাডমিন অনুমোদনের জন্য অপেক্ষা করুন।", (int) amount));
            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(UserDashboardActivity.this, "অনুরোধ জমা দিতে ব্যর্থ: " + errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBalanceRequestCancel() {
    }

    @Override
    public void onSuccessDialogDismissed() {
        // Both success dialogs end here, so balance and statistics are redrawn from preferences
        // after either one closes.
        updateDashboardUI();
    }

    private void showSuccessDialog(String title, String message) {
        // newInstance carries the title and message into the dialog.
        SuccessDialogFragment dialogFragment = SuccessDialogFragment.newInstance(title, message);
        dialogFragment.show(getSupportFragmentManager(), "SuccessDialog");
    }

    /**
     * Generates a share intent for the referral link.
     */
    private void shareReferralLink() {
        String currentUserAppId = prefsManager.getUserAppId();
        if (currentUserAppId != null && !currentUserAppId.isEmpty()) {
            // The app id is appended as the ref query parameter, and the share text repeats the
            // same code for copying by hand.
            String referralLink = "https://referral.example/download.html?ref=" + currentUserAppId;

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "আমার অ্যাপটি ডাউনলোড করুন!");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "  বোনাস পেতে রেফার কোড টি কপি করুন " + currentUserAppId +
                    "\nএই লিংক থেকে অ্যাপটি ডাউনলোড করে আপনিও জিতে নিতে পারেন ৳৫০! এখনই ডাউনলোড করুন: " + referralLink);

            // createChooser makes the user pick the target app each time instead of sending to a
            // remembered default.
            startActivity(Intent.createChooser(shareIntent, "\u09b6\u09c7\u09df\u09be\u09b0 \u0995\u09b0\u09c1\u09a8"));
        } else {
            // Same null-or-empty condition as the referral display in onCreate.
            Toast.makeText(this, "রেফারেল কোড তৈরি করা যাচ্ছে না।", Toast.LENGTH_SHORT).show();
        }
    }
}
