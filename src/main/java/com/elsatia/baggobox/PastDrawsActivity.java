/*
 * Shows a list of past lottery draws fetched from the server. onCreate finds the views and calls
 * setupRecyclerView, which creates the list and the adapter that reads it. Only then does it call
 * loadDrawHistory, because the ApiClient callback writes into that same list and tells the adapter
 * about it. A successful response is parsed by Gson into DrawHistoryEntry objects and shown in
 * reverse order. An empty result, a parse failure or a server error hides the list and shows the
 * no-history text instead.
 */
package com.elsatia.baggobox;

import android.os.Bundle;
import android.util.Log;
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
import java.util.Collections;
import java.util.List;

public class PastDrawsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView noHistoryTextView;
    private PastDrawsAdapter adapter;
    private List<DrawHistoryEntry> drawHistoryList;
    private ApiClient apiClient;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_draws);


        apiClient = ApiClient.getInstance(this);

        recyclerView = findViewById(R.id.past_draws_recyclerview);
        noHistoryTextView = findViewById(R.id.no_past_draws_text_view);
        backButton = findViewById(R.id.back_button);

        // The layout may not contain a back button, so the listener is only attached when the view
        // was found.
        if (backButton != null) {
            backButton.setOnClickListener(v -> finish());
        }

        // Must run before loadDrawHistory, since the response callback uses drawHistoryList and
        // adapter and would hit null fields otherwise.
        setupRecyclerView();
        loadDrawHistory();
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        drawHistoryList = new ArrayList<>();
        // The adapter keeps this exact list object, so later changes made in place here become
        // visible after a notify call.
        adapter = new PastDrawsAdapter(drawHistoryList);
        recyclerView.setAdapter(adapter);
    }

    private void loadDrawHistory() {
        apiClient.loadDrawHistoryFromServer(new ApiClient.ApiResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic element type that erasure
                    // would drop, so Gson builds DrawHistoryEntry objects and not generic maps.
                    Type listType = new TypeToken<ArrayList<DrawHistoryEntry>>() {}.getType();
                    List<DrawHistoryEntry> loadedHistory = gson.fromJson(response, listType);

                    // A null or empty parse result leaves any earlier entries in the list but
                    // hides the list behind the no-history text.
                    if (loadedHistory != null && !loadedHistory.isEmpty()) {
                        // Clearing first keeps a repeated load from appending duplicates to the
                        // entries already shown.
                        drawHistoryList.clear();
                        drawHistoryList.addAll(loadedHistory);

                        // Show the entries in reverse order of the server response
                        Collections.reverse(drawHistoryList);

                        adapter.notifyDataSetChanged();
                        noHistoryTextView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        noHistoryTextView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (JsonSyntaxException e) {
                    Log.e("PastDrawsActivity", "JSON parsing error: " + e.getMessage(), e);
                    Toast.makeText(PastDrawsActivity.this, "ড্র ইতিহাস লোড করতে সমস্যা হয়েছে (ডেটা ফরম্যাট এরর)।", Toast.LENGTH_LONG).show();
                    noHistoryTextView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.e("PastDrawsActivity", "Unexpected error: " + e.getMessage(), e);
                    Toast.makeText(PastDrawsActivity.this, "ড্র ইতিহাস লোড করতে অপ্রত্যাশিত সমস্যা হয়েছে।", Toast.LENGTH_LONG).show();
                    noHistoryTextView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String errorMessage) {
                Log.e("PastDrawsActivity", "Error loading draw history: " + errorMessage);
                Toast.makeText(PastDrawsActivity.this, "ড্র ইতিহাস লোড করতে ব্যর্থ: " + errorMessage, Toast.LENGTH_LONG).show();
                noHistoryTextView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }
}
