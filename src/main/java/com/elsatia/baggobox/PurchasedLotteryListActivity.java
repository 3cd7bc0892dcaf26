/*
 * Lists the current user's purchased lottery tickets. It loads them from the server for the user
 * id stored in SharedPreferencesManager and saves a successful result there. If the request fails
 * or the response can't be parsed, it shows the copy saved on the device instead. onCreate builds
 * the list and adapter and then loads. onResume loads again, so the first display sends two
 * requests, and the list also refreshes on return from another screen. Each load clears the shared
 * list in place and notifies the adapter.
 */
package com.elsatia.baggobox;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

public class PurchasedLotteryListActivity extends AppCompatActivity {

    private RecyclerView purchasedLotteryRecyclerView;
    private TextView noLotteriesTextView;
    private List<PurchasedLottery> purchasedLotteries;
    private LotteryHistoryAdapter adapter;
    private ApiClient apiClient;
    private ImageView backButton;
    private SharedPreferencesManager prefsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchased_lottery_list);

        // Must be set before any load, because both the user id and the local cache are read from
        // it.
        prefsManager = SharedPreferencesManager.getInstance(this);
        apiClient = ApiClient.getInstance(this);

        purchasedLotteryRecyclerView = findViewById(R.id.purchased_lottery_recyclerview_list);
        noLotteriesTextView = findViewById(R.id.no_lotteries_message);
        backButton = findViewById(R.id.back_button);

        // The back button is optional in the layout; without this check a missing view would throw
        // here.
        if (backButton != null) {
            backButton.setOnClickListener(v -> finish());
        }

        setupRecyclerView();

        purchasedLotteries = new ArrayList<>();
        // The adapter reads this same list object, so every later update changes it in place and
        // then calls notifyDataSetChanged.
        adapter = new LotteryHistoryAdapter(purchasedLotteries);
        purchasedLotteryRecyclerView.setAdapter(adapter);

        loadPurchasedLotteries();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first launch this is a second request on
        // top of the one above.
        loadPurchasedLotteries();
    }

    private void setupRecyclerView() {
        purchasedLotteryRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void loadPurchasedLotteries() {
        String userAppId = prefsManager.getUserAppId();
        apiClient.loadPurchasedLotteriesFromServer(userAppId, new ApiClient.ApiResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<PurchasedLottery>>() {
                    }.getType();
                    List<PurchasedLottery> loadedList = gson.fromJson(response, listType);

                    // Only a non-empty server result replaces the shown list and overwrites the
                    // local cache.
                    if (loadedList != null && !loadedList.isEmpty()) {
                        purchasedLotteries.clear();
                        purchasedLotteries.addAll(loadedList);

                        // Saves the server copy so loadLocalPurchasedLotteries has something to
                        // show when a later request fails.
                        prefsManager.savePurchasedLotteries(purchasedLotteries);
                        adapter.notifyDataSetChanged();

                        noLotteriesTextView.setVisibility(View.GONE);
                        purchasedLotteryRecyclerView.setVisibility(View.VISIBLE);
                        Toast.makeText(PurchasedLotteryListActivity.this, "কেনা লটারি সার্ভার থেকে লোড হয়েছে।", Toast.LENGTH_SHORT).show();
                    } else {
                        // An empty server result clears the screen and does not fall back to the
                        // local cache, which is kept unchanged.
                        showNoLotteriesMessage();
                        Toast.makeText(PurchasedLotteryListActivity.this, "সার্ভারে কোনো কেনা লটারি পাওয়া যায়নি।", Toast.LENGTH_SHORT).show();
                    }
                } catch (JsonSyntaxException e) {
                    Toast.makeText(PurchasedLotteryListActivity.this, "কেনা লটারির ডেটা পার্স করতে সমস্যা হয়েছে (ফরম্যাট এরর)।", Toast.LENGTH_LONG).show();
                    loadLocalPurchasedLotteries();
                } catch (Exception e) {
                    Toast.makeText(PurchasedLotteryListActivity.this, "কেনা লটারির ডেটা লোড করতে অপ্রত্যাশিত সমস্যা হয়েছে।", Toast.LENGTH_LONG).show();
                    loadLocalPurchasedLotteries();
                }
            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(PurchasedLotteryListActivity.this, "কেনা লটারি লোড করতে ব্যর্থ: " + errorMessage + ". লোকাল ডেটা দেখাচ্ছে।", Toast.LENGTH_LONG).show();
                // Network or server errors also fall back to the local cache; the toast says local
                // data is being shown.
                loadLocalPurchasedLotteries();
            }
        });
    }

    /**
     * Clears the list and notifies the adapter so no stale rows stay behind the message, then
     * swaps which view is visible.
     */
    private void showNoLotteriesMessage() {
        purchasedLotteries.clear();
        adapter.notifyDataSetChanged();
        noLotteriesTextView.setVisibility(View.VISIBLE);
        purchasedLotteryRecyclerView.setVisibility(View.GONE);
    }

    // Falls back to the purchases saved on the device
    private void loadLocalPurchasedLotteries() {
        // A null result from the preferences store is treated as an empty list.
        List<PurchasedLottery> localList = prefsManager.getPurchasedLotteries();
        purchasedLotteries.clear();
        if (localList != null) {
            purchasedLotteries.addAll(localList);
        }
        adapter.notifyDataSetChanged();

        // With nothing cached either, the empty-state message is shown; otherwise the restored
        // entries are made visible.
        if (purchasedLotteries.isEmpty()) {
            showNoLotteriesMessage();
        } else {
            noLotteriesTextView.setVisibility(View.GONE);
            purchasedLotteryRecyclerView.setVisibility(View.VISIBLE);
        }
    }
}
