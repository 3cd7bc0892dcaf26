/*
 * Wraps one private SharedPreferences file that holds the user's ID and name, the wallet balance,
 * lists of purchased lotteries, comments and withdrawal requests, and a last draw date. A single
 * shared instance is created on first use. Plain values are stored directly, while each list is
 * turned into a JSON string with Gson and read back into a new ArrayList. Every setter writes with
 * apply(), so later reads see the value at once while the disk write happens in the background.
 * Login state is worked out from the stored ID and name: it counts as set only when both differ
 * from their getter defaults, DEFAULT_USER_ID and Guest User.
 */
package com.elsatia.baggobox;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesManager {

    /**
     * Every key below lives in this one file. Changing the name leaves data stored earlier out of
     * this class's reach.
     */
    private static final String PREFS_NAME = "LotteryAppPrefs";

    private static final String USER_APP_ID_KEY = "user_app_id";
    private static final String USER_NAME_KEY = "user_name";

    private static final String WALLET_BALANCE_KEY = "wallet_balance";

    private static final String PURCHASED_LOTTERIES_KEY = "purchased_lotteries";

    private static final String COMMENTS_KEY = "saved_comments";
    private static final String WITHDRAWAL_REQUESTS_KEY = "withdrawal_requests";
    private static final String LAST_DRAW_DATE_KEY = "last_draw_date";


    private SharedPreferences sharedPreferences;
    private Gson gson;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SharedPreferencesManager instance;

    private SharedPreferencesManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    // SINGLETON: Ensure only one instance of SharedPreferencesManager exists
    public static synchronized SharedPreferencesManager getInstance(Context context) {
        // Because the method is synchronized, the null check and the creation run as one step, so
        // concurrent first calls still make only one instance.
        if (instance == null) {
            // Keeping the application context stops the long-lived instance from holding on to the
            // Activity passed in. Later calls ignore their context argument.
            instance = new SharedPreferencesManager(context.getApplicationContext());
        }
        return instance;
    }

    // --- Login State Related ---
    public boolean isLoggedIn() {
        // যদি user_app_id এবং user_name উভয়ই সেট করা থাকে, তাহলে ব্যবহারকারী লগইন করা আছে
        return !getUserAppId().equals("DEFAULT_USER_ID") && !getUserName().equals("Guest User");
    }

    // --- User Data Related ---
    public void clearUserSession() {
        // Removes the six user-specific keys in one batch. The last draw date is not removed, so
        // it survives a logout.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(USER_APP_ID_KEY);
        editor.remove(USER_NAME_KEY);
        editor.remove(WALLET_BALANCE_KEY);
        editor.remove(PURCHASED_LOTTERIES_KEY);
        editor.remove(COMMENTS_KEY);
        editor.remove(WITHDRAWAL_REQUESTS_KEY);
        editor.apply();
        Log.d("SharedPreferencesManager", "User session cleared.");
    }

    public String getUserAppId() {
        // DEFAULT_USER_ID is the fallback that isLoggedIn treats as meaning no user.
        return sharedPreferences.getString(USER_APP_ID_KEY, "DEFAULT_USER_ID");
    }

    public void setUserAppId(String userId) {
        sharedPreferences.edit().putString(USER_APP_ID_KEY, userId).apply();
    }

    public int getWalletBalance() {
        // The balance is a whole int and reads as 0 until it is first set.
        return sharedPreferences.getInt(WALLET_BALANCE_KEY, 0);
    }

    public void setWalletBalance(int balance) {
        sharedPreferences.edit().putInt(WALLET_BALANCE_KEY, balance).apply();
    }

    public String getUserName() {
        return sharedPreferences.getString(USER_NAME_KEY, "Guest User");
    }

    public void setUserName(String userName) {
        sharedPreferences.edit().putString(USER_NAME_KEY, userName).apply();
    }

    // --- Purchased Lotteries Related ---
    public List<PurchasedLottery> getPurchasedLotteries() {
        // A missing key gives null. Gson returns null for null input, and the guard below turns
        // that into an empty list, so callers never get null. Stored JSON that is malformed makes
        // fromJson throw instead.
        String json = sharedPreferences.getString(PURCHASED_LOTTERIES_KEY, null);
        // The anonymous TypeToken subclass keeps the element type that erasure would drop, so Gson
        // builds PurchasedLottery objects rather than generic maps.
        Type type = new TypeToken<ArrayList<PurchasedLottery>>() {}.getType();
        List<PurchasedLottery> list = gson.fromJson(json, type);
        return list == null ? new ArrayList<>() : list;
    }

    public void savePurchasedLotteries(List<PurchasedLottery> purchasedLotteries) {
        // The whole list is stored as one JSON string that replaces the previous value. To add one
        // entry, the full list must be read, changed and saved again.
        String json = gson.toJson(purchasedLotteries);
        sharedPreferences.edit().putString(PURCHASED_LOTTERIES_KEY, json).apply();
    }

    // --- Comments Related ---
    public List<Comment> getComments() {
        // Handles a missing key the same way as getPurchasedLotteries, giving an empty list.
        String json = sharedPreferences.getString(COMMENTS_KEY, null);
        Type type = new TypeToken<ArrayList<Comment>>() {}.getType();
        List<Comment> list = gson.fromJson(json, type);
        return list == null ? new ArrayList<>() : list;
    }

    public void saveComments(List<Comment> comments) {
        String json = gson.toJson(comments);
        sharedPreferences.edit().putString(COMMENTS_KEY, json).apply();
    }

    // --- Withdrawal Requests Related ---
    public List<WithdrawalRequest> getWithdrawalRequests() {
        // Handles a missing key the same way as getPurchasedLotteries, giving an empty list.
        String json = sharedPreferences.getString(WITHDRAWAL_REQUESTS_KEY, null);
        Type type = new TypeToken<ArrayList<WithdrawalRequest>>() {}.getType();
        List<WithdrawalRequest> list = gson.fromJson(json, type);
        return list == null ? new ArrayList<>() : list;
    }

    public void saveWithdrawalRequests(List<WithdrawalRequest> requests) {
        String json = gson.toJson(requests);
        sharedPreferences.edit().putString(WITHDRAWAL_REQUESTS_KEY, json).apply();
    }

    // --- Draw Date Related ---
    public String getLastDrawDate() {
        // Returns the stored string unchanged. No date format is checked here or in
        // setLastDrawDate.
        return sharedPreferences.getString(LAST_DRAW_DATE_KEY, "");
    }

    public void setLastDrawDate(String date) {
        sharedPreferences.edit().putString(LAST_DRAW_DATE_KEY, date).apply();
    }
}
