/*
 * Sets up one high-importance notification channel and posts draw-result notifications on it. On
 * Android 8.0 and later, createNotificationChannel must have run before a post, as MainActivity
 * does in onCreate, because the builder names the same channel id.
 */
package com.elsatia.baggobox;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationHelper {

    private static final String CHANNEL_ID = "lottery_draw_channel";
    private static final String CHANNEL_NAME = "Lottery Draw Notifications";
    private static final String CHANNEL_DESCRIPTION = "Notifications for daily lottery draws.";

    // নোটিফিকেশন চ্যানেল তৈরি করার মেথড
    public static void createNotificationChannel(Context context) {
        // Channels exist only from API 26. Earlier versions skip this step and use the builder's
        // priority instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            channel.setDescription(CHANNEL_DESCRIPTION);
            // রেজিস্টার করুন সিস্টেমের সাথে
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    // লটারি ড্র ফলাফল সম্পর্কে নোটিফিকেশন দেখানোর মেথড
    public static void showDrawResultNotification(Context context, String title, String message) {
        // The manager is looked up on each call, and the post is skipped if none is returned.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH) // উচ্চ অগ্রাধিকার দিন যাতে দ্রুত দেখা যায়
                .setAutoCancel(true); // ট্যাপ করলে নোটিফিকেশন মুছে যাবে

        if (notificationManager != null) {
            // The fixed id 1 makes each new result replace any result notification still shown.
            notificationManager.notify(1, builder.build()); // 1 হচ্ছে নোটিফিকেশন ID
        }
    }
}
