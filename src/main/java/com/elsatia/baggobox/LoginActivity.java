package com.elsatia.baggobox;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private EditText emailUsernameEt, passwordEt;
    private Button loginButton;
    private TextView registerLinkTv;
    private ApiClient apiClient;
    private SharedPreferencesManager prefsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SharedPreferencesManager ইনিশিয়ালাইজ করুন
        prefsManager = SharedPreferencesManager.getInstance(this);

        // ব্যবহারকারী ইতিমধ্যে লগইন করা আছে কিনা চেক করুন
        String userAppId = prefsManager.getUserAppId();
        String userName = prefsManager.getUserName();

        // যদি userAppId ডিফল্ট মান না হয় এবং userName ডিফল্ট মান না হয়,
        // তাহলে ব্যবহারকারী ইতিমধ্যে লগইন করা আছে বলে ধরে নিন
        if (!userAppId.equals("DEFAULT_USER_ID") && !userName.equals("Guest User")) {
            // On this path setContentView is never called, so the view fields and apiClient stay
            // null; finish() inside navigateToMain ensures they are not used.
            navigateToMain(); // সরাসরি মেইন অ্যাক্টিভিটিতে নিয়ে যান
        } else {
            // ব্যবহারকারী লগইন করা নেই, তাই লগইন লেআউট দেখান
            setContentView(R.layout.activity_login);

            apiClient = ApiClient.getInstance(this);

            emailUsernameEt = findViewById(R.id.login_email_username_et);
            passwordEt = findViewById(R.id.login_password_et);
            loginButton = findViewById(R.id.login_button);
            registerLinkTv = findViewById(R.id.register_link_tv);

            loginButton.setOnClickListener(v -> attemptLogin());

            registerLinkTv.setOnClickListener(v -> navigateToRegister());
        }
    }

    private void attemptLogin() {
        String emailOrUsername = emailUsernameEt.getText().toString().trim();
        // The password is trimmed too, so leading and trailing spaces never reach the server.
        String password = passwordEt.getText().toString().trim();

        if (emailOrUsername.isEmpty() || password.isEmpty()) {
            Toast.makeText(LoginActivity.this, "দয়া করে ইমেল/ইউজারনেম এবং পাসওয়ার্ড পূরণ করুন।", Toast.LENGTH_SHORT).show();
            return;
        }

        // Re-enabled in both callbacks, so a second tap cannot send a duplicate request while one
        // is in flight.
        loginButton.setEnabled(false); // Disable button during API call

        // ApiClient ব্যবহার করে লগইন API কল করুন
        apiClient.loginUser(emailOrUsername, password, new ApiClient.ApiResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String userAppId = jsonResponse.getString("user_app_id");
                    String userName = jsonResponse.getString("user_name");
                    // The cast truncates toward zero, e.g. 150.75 is stored as 150.
                    int walletBalance = (int) jsonResponse.getDouble("wallet_balance");

                    // SharedPreferences এ ব্যবহারকারীর তথ্য সংরক্ষণ করুন
                    prefsManager.setUserAppId(userAppId);
                    prefsManager.setUserName(userName);
                    prefsManager.setWalletBalance(walletBalance);

                    Toast.makeText(LoginActivity.this, "লগইন সফল! স্বাগতম, " + userName, Toast.LENGTH_SHORT).show();
                    navigateToMain();

                } catch (JSONException e) {
                    Toast.makeText(LoginActivity.this, "লগইন ব্যর্থ: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                loginButton.setEnabled(true);
            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(LoginActivity.this, "লগইন ব্যর্থ: " + errorMessage, Toast.LENGTH_LONG).show();
                loginButton.setEnabled(true);
            }
        });
    }

    private void navigateToRegister() {
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivity(intent);
        // LoginActivity ফাইনিশ করবেন না যাতে ব্যবহারকারী ফিরে আসতে পারে
    }

    private void navigateToMain() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // ফ্ল্যাগ সেট করুন যাতে ব্যাক বাটন চাপলে আবার লগইন পৃষ্ঠায় না ফিরে আসে এবং স্ট্যাক পরিষ্কার থাকে
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish(); // MainActivity এ যাওয়ার পর LoginActivity বন্ধ করুন
    }
}
