/*
 * Shows the user's withdrawal requests, taking the server's copy first and falling back to a
 * locally cached list. loadWithdrawalHistory asks ApiClient for the requests of the stored user
 * app id and parses the JSON reply with Gson. If the reply has entries, it copies them into the
 * list the adapter displays and caches them through SharedPreferencesManager. A server error, a
 * reply that can't be parsed, or any other exception while handling the reply switches to the
 * cache. Both paths end by showing either the list or the no-history text.
 */
package com.elsatia.baggobox;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WithdrawalHistoryActivity extends AppCompatActivity {

    private ImageButton backButton;
    private RecyclerView withdrawalHistoryRecyclerView;
    private TextView noHistoryTextView;

    private WithdrawalHistoryAdapter adapter;
    /**
     * The adapter holds this same list object, so the list is cleared and refilled in place to
     * keep the two in step.
     */
    private List<WithdrawalRequest> withdrawalRequests;
    private SharedPreferencesManager prefsManager;
    private ApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_history);

        prefsManager = SharedPreferencesManager.getInstance(this);
        apiClient = ApiClient.getInstance(this);

        withdrawalHistoryRecyclerView = findViewById(R.id.withdrawal_history_recyclerview);
        noHistoryTextView = findViewById(R.id.no_history_text);
        backButton = findViewById(R.id.back_button_history);

        if (backButton != null) {
            backButton.setOnClickListener(v -> finish());
        }

        setupRecyclerView();

        withdrawalRequests = new ArrayList<>();
        adapter = new WithdrawalHistoryAdapter(withdrawalRequests);
        withdrawalHistoryRecyclerView.setAdapter(adapter);

        loadWithdrawalHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first start requests the history twice.
        // Each later return to the screen requests it once.
        loadWithdrawalHistory();
    }

    private void setupRecyclerView() {
        withdrawalHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void loadWithdrawalHistory() {
        String userAppId = prefsManager.getUserAppId();
        apiClient.loadWithdrawalRequestsFromServer(userAppId, new ApiClient.ApiResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds WithdrawalRequest objects instead of maps.
                    Type listType = new TypeToken<ArrayList<WithdrawalRequest>>() {}.getType();
                    List<WithdrawalRequest> loadedList = gson.fromJson(response, listType);

                    // If server returns empty list, show no-history message
                    if (loadedList == null || loadedList.isEmpty()) {
                        // An empty or null reply clears the shown list but leaves the cache as it
                        // was.
                        showNoHistoryMessage();
                    } else {
                        withdrawalRequests.clear();
                        withdrawalRequests.addAll(loadedList);
                        // Only a non-empty server list is cached. The fallback path reads its list
                        // back from this same manager.
                        prefsManager.saveWithdrawalRequests(withdrawalRequests);

                        adapter.notifyDataSetChanged();
                        noHistoryTextView.setVisibility(View.GONE);
                        withdrawalHistoryRecyclerView.setVisibility(View.VISIBLE);

                        Toast.makeText(WithdrawalHistoryActivity.this, "উত্তোলন ইতিহাস সার্ভার থেকে লোড হয়েছে।", Toast.LENGTH_SHORT).show();
                    }
                } catch (JsonSyntaxException e) {
                    loadLocalWithdrawalHistory();
                } catch (Exception e) {
                    loadLocalWithdrawalHistory();
                }
            }

            @Override
            public void onError(String errorMessage) {
                loadLocalWithdrawalHistory();
            }
        });
    }

    private void showNoHistoryMessage() {
        // Clearing here also covers the fallback path, which can call this method with a list that
        // is already empty.
        withdrawalRequests.clear();
        adapter.notifyDataSetChanged();

        noHistoryTextView.setVisibility(View.VISIBLE);
        withdrawalHistoryRecyclerView.setVisibility(View.GONE);
    }

    private void loadLocalWithdrawalHistory() {
        List<WithdrawalRequest> localList = prefsManager.getWithdrawalRequests();
        if (withdrawalRequests == null) {
            withdrawalRequests = new ArrayList<>();
        } else {
            withdrawalRequests.clear();
        }

        if (localList != null) {
            withdrawalRequests.addAll(localList);
        }

        adapter.notifyDataSetChanged();

        // An empty or null cache ends in the no-history message.
        if (withdrawalRequests.isEmpty()) {
            showNoHistoryMessage();
        } else {
            noHistoryTextView.setVisibility(View.GONE);
            withdrawalHistoryRecyclerView.setVisibility(View.VISIBLE);
        }
    }
}
