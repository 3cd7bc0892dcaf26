/*
 * Sends each backend call of the app as a Volley string request on one shared queue, addressed as
 * the base URL plus a relative PHP path. Reads go through get, with any user id URL-encoded into
 * the query. Writes go through post, whose map becomes the form-encoded body, and paramsOf
 * flattens a model object into such a map through Gson. Each answer is handed back as unparsed
 * text and each failure as one message string from messageOf, so callers parse the JSON
 * themselves.
 */
package com.elsatia.baggobox;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the app's backend over HTTP through one Volley queue. Every answer reaches its listener
 * on the main thread; a refusal or a failure reaches onError with the server's message.
 */
public class ApiClient {

    /**
     * onSuccess gets the raw response body and onError gets the text built by messageOf; a request
     * cancelled on the queue reaches neither.
     */
    public interface ApiResponseListener {
        void onSuccess(String response);
        void onError(String errorMessage);
    }

    private static ApiClient instance;
    private final RequestQueue requestQueue;
    private final SharedPreferencesManager prefsManager;
    private final Gson gson = new Gson();
    private final String baseUrl;

    private ApiClient(Context context) {
        requestQueue = Volley.newRequestQueue(context);
        prefsManager = SharedPreferencesManager.getInstance(context);
        // The address is looked up by name at run time. Paths are appended with no separator, so
        // the value must end with a slash, or api/login.php would run into the last segment of the
        // address.
        baseUrl = context.getString(context.getResources().getIdentifier("api_base_url", "string", context.getPackageName()));
    }

    /**
     * Synchronized, so two threads racing on the first call still build one client. Only the
     * application context is kept, since the instance outlives any activity, and the context
     * passed on later calls is ignored.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The backend's base address, the string resource api_base_url.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The one queue that every request of the app goes through.
     */
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void loginUser(String emailOrUsername, String password, ApiResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("email_or_username", emailOrUsername);
        params.put("password", password);
        post("api/login.php", params, listener);
    }

    public void registerUser(String userAppId, String username, String email, String password, String referralCode, ApiResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_app_id", userAppId);
        params.put("username", username);
        params.put("email", email);
        params.put("password", password);
        params.put("referral_code", referralCode);
        post("api/register.php", params, listener);
    }

    /**
     * Uri.encode percent-escapes the id, so an & or a space in it cannot end or split the query
     * parameter.
     */
    public void loadUserDataFromServer(String userAppId, ApiResponseListener listener) {
        get("api/get_user_data.php?user_app_id=" + Uri.encode(userAppId), listener);
    }

    public void saveUserData(String userAppId, String userName, ApiResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_app_id", userAppId);
        params.put("user_name", userName);
        post("api/save_user_data.php", params, listener);
    }

    public void updateWalletBalanceOnServer(String userAppId, int newBalance, ApiResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_app_id", userAppId);
        // The int goes out as plain decimal text, e.g. 777 becomes "777".
        params.put("wallet_balance", String.valueOf(newBalance));
        post("api/update_wallet_balance.php", params, listener);
    }

    public void loadTicketTypesFromServer(ApiResponseListener listener) {
        get("api/get_ticket_types.php", listener);
    }

    public void loadCommentsFromServer(ApiResponseListener listener) {
        get("api/get_comments.php", listener);
    }

    public void saveComment(Comment comment, ApiResponseListener listener) {
        post("api/save_comment.php", paramsOf(comment), listener);
    }

    public void loadPurchasedLotteriesFromServer(String userAppId, ApiResponseListener listener) {
        get("api/get_purchased_lotteries.php?user_app_id=" + Uri.encode(userAppId), listener);
    }

    public void savePurchasedLottery(PurchasedLottery lottery, ApiResponseListener listener) {
        post("api/save_purchased_lottery.php", paramsOf(lottery), listener);
    }

    public void loadWithdrawalRequestsFromServer(String userAppId, ApiResponseListener listener) {
        get("api/get_withdrawal_requests.php?user_app_id=" + Uri.encode(userAppId), listener);
    }

    public void saveWithdrawalRequest(WithdrawalRequest request, ApiResponseListener listener) {
        post("api/save_withdrawal_request.php", paramsOf(request), listener);
    }

    public void submitAddBalanceRequest(String userAppId, double amount, String paymentMethod, String accountNumber, long timestamp, String transactionId, ApiResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_app_id", userAppId);
        // String.valueOf on a double writes a decimal point, so 500 is sent as "500.0", and
        // amounts of ten million or more use exponent form such as "1.0E7".
        params.put("amount", String.valueOf(amount));
        params.put("payment_method", paymentMethod);
        params.put("account_number", accountNumber);
        params.put("request_timestamp", String.valueOf(timestamp));
        params.put("transaction_id", transactionId);
        post("api/add_balance_request.php", params, listener);
    }

    public void loadDrawHistoryFromServer(ApiResponseListener listener) {
        get("api/get_draw_history.php", listener);
    }

    public void triggerDailyDrawOnServer(ApiResponseListener listener) {
        post("api/trigger_daily_draw.php", new HashMap<>(), listener);
    }

    /**
     * The model's Gson keys become the form fields, with the logged-in user's app id added.
     */
    private Map<String, String> paramsOf(Object model) {
        Map<String, String> params = new HashMap<>();
        // Each top-level key of the Gson tree becomes one field, named by the SerializedName where
        // the model has one. Numbers become their text, so a WithdrawalRequest of 1500 with
        // timestamp 2 sends amount=1500.0 and request_timestamp=2. Gson leaves null fields out of
        // the tree by default, so they are not sent.
        for (Map.Entry<String, JsonElement> field : gson.toJsonTree(model).getAsJsonObject().entrySet()) {
            params.put(field.getKey(), field.getValue().getAsString());
        }
        // Put after the loop, so the stored id replaces any user_app_id the model serialized
        // itself.
        params.put("user_app_id", prefsManager.getUserAppId());
        return params;
    }

    private void get(String path, ApiResponseListener listener) {
        // The path is appended as it is, so any query string must already be encoded by the
        // caller.
        requestQueue.add(new StringRequest(Request.Method.GET, baseUrl + path,
                listener::onSuccess, error -> listener.onError(messageOf(error))));
    }

    private void post(String path, Map<String, String> params, ApiResponseListener listener) {
        // An anonymous subclass supplies the body: for a POST, Volley form-encodes whatever
        // getParams returns.
        requestQueue.add(new StringRequest(Request.Method.POST, baseUrl + path,
                listener::onSuccess, error -> listener.onError(messageOf(error))) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }

    /**
     * The "message" of the server's JSON answer, else its body, else Volley's own description.
     */
    private static String messageOf(VolleyError error) {
        // No HTTP answer at all, as with a refused connection or a timeout: the exception's
        // message is used, or the error's toString when that message is null.
        if (error.networkResponse == null || error.networkResponse.data == null) {
            return String.valueOf(error.getMessage() != null ? error.getMessage() : error);
        }
        String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
        try {
            // A body such as {"message":"Wrong password"} yields Wrong password. A body that is
            // not a JSON object, or that lacks message, throws JSONException and is returned
            // whole, decoded as UTF-8.
            return new JSONObject(body).getString("message");
        } catch (JSONException e) {
            return body;
        }
    }
}
