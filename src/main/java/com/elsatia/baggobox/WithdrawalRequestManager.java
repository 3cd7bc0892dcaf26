/*
 * Keeps an app-wide list of withdrawal requests in memory and mirrors it as one JSON string in the
 * LotteryAppPrefs preferences. The constructor loads that string once, and every add or status
 * change then rewrites the whole list. The first getInstance(Context) call creates the single
 * instance, after which the no-argument getInstance can be used. Calling the no-argument version
 * before that throws.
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
import java.util.UUID;

public class WithdrawalRequestManager {
    private static final String PREFS_NAME = "LotteryAppPrefs";
    private static final String WITHDRAWAL_REQUESTS_KEY = "withdrawal_requests";

    private static WithdrawalRequestManager instance;
    private Context context;
    private SharedPreferences prefs;
    private Gson gson;
    private List<WithdrawalRequest> withdrawalRequests;

    private WithdrawalRequestManager(Context context) {
        // Holding the application context keeps the singleton from holding on to an activity.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
        loadWithdrawalRequests();
    }

    public static synchronized WithdrawalRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new WithdrawalRequestManager(context);
        }
        return instance;
    }
    public static synchronized WithdrawalRequestManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("WithdrawalRequestManager is not initialized. Call getInstance(Context) first.");
        }
        return instance;
    }

    private void loadWithdrawalRequests() {
        String jsonRequests = prefs.getString(WITHDRAWAL_REQUESTS_KEY, null);
        if (jsonRequests != null) {
            Type type = new TypeToken<ArrayList<WithdrawalRequest>>(){}.getType();
            // If the stored value is the JSON literal null, Gson returns null. The check below
            // turns that into an empty list, as it does when the key is missing.
            withdrawalRequests = gson.fromJson(jsonRequests, type);
        }

        if (withdrawalRequests == null) {
            withdrawalRequests = new ArrayList<>();
        }
        Log.d("WithdrawalManager", "Loaded Withdrawal Requests: " + withdrawalRequests.size());
    }

    private void saveWithdrawalRequests() {
        SharedPreferences.Editor editor = prefs.edit();
        String json = gson.toJson(withdrawalRequests);
        editor.putString(WITHDRAWAL_REQUESTS_KEY, json);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so a later read in this process sees the new list.
        editor.apply();
        Log.d("WithdrawalManager", "Saved Withdrawal Requests: " + withdrawalRequests.size());
    }

    public void addWithdrawalRequest(double amount, String paymentMethod, String accountNumber) {
        String requestId = UUID.randomUUID().toString();
        WithdrawalRequest newRequest = new WithdrawalRequest(
                requestId,
                amount,
                paymentMethod,
                accountNumber,
                System.currentTimeMillis(),
                "Pending"
        );
        // Index 0 keeps the newest request first. A random UUID serves as the request id, and
        // "Pending" is the status that the history adapter colors as pending.
        withdrawalRequests.add(0, newRequest);
        saveWithdrawalRequests();
        Log.d("WithdrawalManager", "Added new withdrawal request: " + newRequest.toString());
    }

    public List<WithdrawalRequest> getWithdrawalRequests() {
        // A new list is returned, so callers can't add or remove stored entries, but the request
        // objects in it are shared.
        return new ArrayList<>(withdrawalRequests);
    }

    public void updateWithdrawalRequestStatus(String requestId, String newStatus) {
        for (WithdrawalRequest request : withdrawalRequests) {
            // Only the first match is changed and saved. An unknown id logs a warning and writes
            // nothing.
            if (request.getRequestId().equals(requestId)) {
                request.setStatus(newStatus);
                saveWithdrawalRequests();
                Log.d("WithdrawalManager", "Updated request " + requestId + " status to " + newStatus);
                return;
            }
        }
        Log.w("WithdrawalManager", "Withdrawal request with ID " + requestId + " not found.");
    }

    public void addWithdrawalRequest(WithdrawalRequest request) {
        if (this.withdrawalRequests == null) {
            this.withdrawalRequests = new ArrayList<>();
        }
        this.withdrawalRequests.add(0, request); // Add new requests to the beginning
        saveWithdrawalRequests();
        Log.d("WithdrawalManager", "Added pre-built withdrawal request: " + request.getRequestId());
    }
}
