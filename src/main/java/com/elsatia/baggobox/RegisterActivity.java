/*
 * Collects the sign-up fields, checks them locally and sends a registration request through
 * ApiClient with a user ID made on the device. A referral code can arrive prefilled from an
 * incoming link, and the field is then locked. On success it stores the new ID and username
 * through SharedPreferencesManager, opens LoginActivity and closes this screen. On error it shows
 * the message and lets the user try again. The register button stays disabled while a request is
 * pending, so one tap sends one request.
 */
package com.elsatia.baggobox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.UUID;

public class RegisterActivity extends AppCompatActivity {

    private EditText usernameEt, emailEt, passwordEt, confirmPasswordEt, referralCodeEt;
    private Button registerButton;
    private TextView loginLinkTv;
    private ApiClient apiClient;
    private SharedPreferencesManager prefsManager; // SharedPreferencesManager দরকার হবে

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        apiClient = ApiClient.getInstance(this);
        // SharedPreferencesManager keeps only the application context, so passing this Activity
        // here does not tie the shared instance to this screen.
        prefsManager = SharedPreferencesManager.getInstance(this); // SharedPreferencesManager ইনিশিয়ালাইজ করুন

        // UI এলিমেন্টগুলো খুঁজে বের করুন
        usernameEt = findViewById(R.id.register_username_et);
        emailEt = findViewById(R.id.register_email_et);
        passwordEt = findViewById(R.id.register_password_et);
        confirmPasswordEt = findViewById(R.id.register_confirm_password_et);
        registerButton = findViewById(R.id.register_button);
        loginLinkTv = findViewById(R.id.login_link_tv);
        referralCodeEt = findViewById(R.id.referral_code_et);

        // ডিপ লিংক থেকে রেফারেল কোড ধরার জন্য
        Intent intent = getIntent();
        // Only a link whose path is exactly /download and which has a non-empty ref query
        // parameter fills the referral field. Any other intent leaves the field empty and
        // editable.
        if (intent != null && intent.getData() != null) {
            Uri data = intent.getData();
            if (data.getPath().equals("/download")) {
                String referralId = data.getQueryParameter("ref");
                if (referralId != null && !referralId.isEmpty()) {
                    referralCodeEt.setText(referralId);
                    referralCodeEt.setEnabled(false); // ব্যবহারকারী যাতে পরিবর্তন করতে না পারে
                }
            }
        }

        registerButton.setOnClickListener(v -> attemptRegistration());

        loginLinkTv.setOnClickListener(v -> navigateToLogin());
    }

    /**
     * All five fields are trimmed, so a password made only of spaces counts as empty. Email and
     * referral code are not required here and may be sent empty.
     */
    private void attemptRegistration() {
        String username = usernameEt.getText().toString().trim();
        String email = emailEt.getText().toString().trim();
        String password = passwordEt.getText().toString().trim();
        String confirmPassword = confirmPasswordEt.getText().toString().trim();
        String referralCode = referralCodeEt.getText().toString().trim(); // রেফারেল কোড নিন

        if (username.isEmpty() || password.isEmpty() || confirmPassword.isEmpty()) {
            Toast.makeText(this, "ইউজারনেম, পাসওয়ার্ড এবং পাসওয়ার্ড নিশ্চিত করুন।", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!password.equals(confirmPassword)) {
            Toast.makeText(this, "পাসওয়ার্ড মেলে না।", Toast.LENGTH_SHORT).show();
            return;
        }

        // Length is checked after trimming: " abc12 " becomes "abc12", which is 5 characters and
        // is rejected.
        if (password.length() < 6) {
            Toast.makeText(this, "পাসওয়ার্ড কমপক্ষে ৬ অক্ষরের হতে হবে।", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled before the network call, and each callback enables it again, so the button is
        // off only while a request is outstanding.
        registerButton.setEnabled(false);

        // রেজিস্ট্রেশন API কল
        String newUserAppId = "BAGGO_" + UUID.randomUUID().toString().substring(0, 8).toUpperCase(); // নতুন ইউজার আইডি জেনারেট করুন

        // The ID is built before the call so the success callback can store the same value that
        // was sent. It is BAGGO_ plus the first eight hex digits of a random UUID in upper case,
        // for example BAGGO_3F2A9C1B.
        apiClient.registerUser(newUserAppId, username, email, password, referralCode, new ApiClient.ApiResponseListener() {
            @Override
            public void onSuccess(String response) {
                // The ID and name are saved locally only after the server accepts them. The
                // password is not stored.
                prefsManager.setUserAppId(newUserAppId);
                prefsManager.setUserName(username);
                Toast.makeText(RegisterActivity.this, "রেজিস্ট্রেশন সফল! এখন লগইন করুন।", Toast.LENGTH_SHORT).show();
                navigateToLogin();
                registerButton.setEnabled(true);
            }

            @Override
            public void onError(String errorMessage) {
                // The server's message is shown with a long toast, and nothing is written locally.
                Toast.makeText(RegisterActivity.this, "রেজিস্ট্রেশন ব্যর্থ: " + errorMessage, Toast.LENGTH_LONG).show();
                registerButton.setEnabled(true);
            }
        });
    }

    /**
     * finish() removes this screen from the back stack, so pressing back on the login screen does
     * not return here.
     */
    private void navigateToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
