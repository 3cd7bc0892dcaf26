package com.elsatia.baggobox;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class LotteryDrawWorker extends Worker {
    private static final String TAG = "LotteryDrawWorker";
    private SharedPreferencesManager prefsManager;
    private ApiClient apiClient;

    public LotteryDrawWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        prefsManager = SharedPreferencesManager.getInstance(context.getApplicationContext());
        apiClient = ApiClient.getInstance(context.getApplicationContext());
    }

    @Override
    public Result doWork() {
        Log.d(TAG, "Lottery draw started!");

        try {
            CountDownLatch answered = new CountDownLatch(1);
            boolean[] drawn = {false};
            // সার্ভার-সাইড ড্র ট্রিগার করার জন্য API কল করুন
            apiClient.triggerDailyDrawOnServer(new ApiClient.ApiResponseListener() {
                @Override
                public void onSuccess(String response) {
                    Log.d(TAG, "Server draw triggered successfully: " + response);
                    // যেহেতু সার্ভার-সাইড ড্র সফলভাবে ট্রিগার হয়েছে, এখন ফলাফল দেখানোর জন্য একটি নোটিফিকেশন পাঠান।
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    prefsManager.setLastDrawDate(sdf.format(new Date())); // আজকের তারিখ সেট করুন

                    // বর্তমানে, আমরা শুধু একটি জেনেরিক নোটিফিকেশন দেখাচ্ছি।
                    NotificationHelper.showDrawResultNotification(getApplicationContext(),
                            "লটারি ড্র সম্পন্ন",
                            "আজকের লটারি ড্র সম্পন্ন হয়েছে। ফলাফল দেখতে অ্যাপে চেক করুন!");
                    drawn[0] = true;
                    answered.countDown();
                }

                @Override
                public void onError(String errorMessage) {
                    Log.e(TAG, "Failed to trigger server draw: " + errorMessage);
                    // ত্রুটির জন্য একটি নোটিফিকেশন দেখান
                    NotificationHelper.showDrawResultNotification(getApplicationContext(),
                            "লটারি ড্র ব্যর্থ",
                            "আজকের লটারি ড্র সম্পন্ন হয়নি: " + errorMessage);
                    answered.countDown();
                }
            });

            // The answer comes on the main thread: a draw that the server did not complete is retried.
            answered.await();
            return drawn[0] ? Result.success() : Result.retry();

        } catch (Exception e) {
            // Reached only when starting the request throws or the wait is interrupted, not when the server reports an error.
            Log.e(TAG, "Error during lottery draw triggering: " + e.getMessage(), e);
            // ত্রুটির জন্য একটি নোটিফিকেশন দেখান
            NotificationHelper.showDrawResultNotification(getApplicationContext(),
                    "লটারি ড্র ত্রুটি",
                    "ড্র ট্রিগার করতে অপ্রত্যাশিত ত্রুটি: " + e.getMessage());
            return Result.failure();
        }
    }

    private List<Integer> generateWinningNumbers(int count, int maxNumber) {
        return null;
    }

    private List<Integer> parseNumbersString(String numbersString) {
        return null;
    }

    private int countMatchedNumbers(List<Integer> userNumbers, List<Integer> winningNumbers) {
        return 0;
    }

    private double calculatePrize(double ticketPrice) {
        return 0.0;
    }

    private String generateWinningNumber() {
        return null;
    }
}
