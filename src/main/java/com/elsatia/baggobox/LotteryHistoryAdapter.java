/*
 * Binds a list of purchased lottery tickets to RecyclerView rows, inflating one
 * item_lottery_history row per ticket. For each row it fills in the ticket id, numbers, price and
 * formatted purchase time. It then maps the stored status code to a label, and that label alone
 * decides both status texts, their colours and whether the prize line shows. The adapter keeps the
 * caller's list object itself, and updateData clears and refills that same list.
 */
package com.elsatia.baggobox;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LotteryHistoryAdapter extends RecyclerView.Adapter<LotteryHistoryAdapter.LotteryViewHolder> {

    private List<PurchasedLottery> lotteryList;
    /**
     * One formatter per adapter, using the device locale. It prints the day, the short month name
     * and the year, then the 24-hour time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault());

    /**
     * The list is kept by reference, not copied, and getItemCount needs it to be non-null.
     */
    public LotteryHistoryAdapter(List<PurchasedLottery> lotteryList) {
        this.lotteryList = lotteryList;
    }

    @Override
    public LotteryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row's XML layout params apply, while attachToRoot is false
        // because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lottery_history, parent, false);
        return new LotteryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LotteryViewHolder holder, int position) {
        PurchasedLottery lottery = lotteryList.get(position);

        holder.lotteryIdTv.setText("লটারি আইডি: " + lottery.getLotteryId());
        holder.lotteryNumbersTv.setText("নম্বর: " + lottery.getLotteryNumber());
        holder.lotteryPriceTv.setText("দাম: " + lottery.getPrice());
        // The purchase date goes to new Date(long), so it is read as milliseconds since the epoch.
        holder.purchaseDateTv.setText("ক্রয়: " + dateFormat.format(new Date(lottery.getPurchaseDate())));

        // স্ট্যাটাস ('0', '1') এবং তাদের ম্যাপিং
        String actualStatusFromDb = lottery.getStatus();
        // Maps "0" to Active, "1" to Won and null to Unknown. Any other string is kept as it is,
        // so "2" stays "2" and later shows as "স্থিতি: 2" in grey, and the Lost branch is reached
        // only by the literal string "Lost".
        if (actualStatusFromDb != null) {
            if (actualStatusFromDb.equals("0")) {
                actualStatusFromDb = "Active";
            } else if (actualStatusFromDb.equals("1")) {
                actualStatusFromDb = "Won";
            }
        } else {
            actualStatusFromDb = "Unknown"; // For null status
        }

        String displayStatusForWinningText; // স্ট্যাটাস যা winning_status_tv এ দেখাবে
        int displayStatusColorForWinningText; // স্ট্যাটাস যা winning_status_tv এ দেখাবে এর রঙ

        // actualStatusFromDb এর উপর ভিত্তি করে UI এর লেবেল এবং রঙ নির্ধারণ করুন
        if (actualStatusFromDb.equals("Active")) { // ডাটাবেসে '0'
            // Every branch sets the prize line's visibility, because a recycled holder may still
            // be showing the prize from an earlier Won row.
            displayStatusForWinningText = "ফলাফলের জন্য অপেক্ষা করুন";
            displayStatusColorForWinningText = Color.parseColor("#2196F3"); // Blue
            holder.prizeAmountTv.setVisibility(View.GONE);
        } else if (actualStatusFromDb.equals("Won")) { // ডাটাবেসে '1'
            displayStatusForWinningText = "আপনি জিতেছেন!";
            displayStatusColorForWinningText = holder.itemView.getContext().getResources().getColor(android.R.color.holo_green_dark);
            holder.prizeAmountTv.setVisibility(View.VISIBLE);
            // The prize amount is joined as is, with no number or currency formatting.
            holder.prizeAmountTv.setText("পুরস্কার: " + lottery.getPrizeAmount());
        } else if (actualStatusFromDb.equals("Lost")) {
            displayStatusForWinningText = "দুঃখিত, আপনি জেতেননি।";
            displayStatusColorForWinningText = holder.itemView.getContext().getResources().getColor(android.R.color.holo_red_dark);
            holder.prizeAmountTv.setVisibility(View.GONE);
        }
        else {
            // Covers Unknown and every unmapped code, for example "2", which shows here as
            // "স্থিতি: 2".
            displayStatusForWinningText = "স্থিতি: " + actualStatusFromDb; // For unknown statuses
            displayStatusColorForWinningText = Color.parseColor("#9E9E9E"); // Grey
            holder.prizeAmountTv.setVisibility(View.GONE);
        }

        // winning_status_tv এ সেট করা
        holder.winningStatusTv.setText(displayStatusForWinningText);
        // The status line below uses its own colour chain over the same labels, so a Won row gets
        // holo_green_dark here but #4CAF50 there.
        holder.winningStatusTv.setTextColor(displayStatusColorForWinningText);

        // lottery_status_tv এ সেট করা - এখানেও একই ম্যাপ করা স্ট্যাটাস দেখাবে
        holder.lotteryStatusTv.setText("স্থিতি: " + actualStatusFromDb);

        // lottery_status_tv এর জন্য রঙ সেট করা (এটি winning_status_tv এর রঙের থেকে আলাদা হতে পারে)
        if (actualStatusFromDb.equals("Won")) {
            holder.lotteryStatusTv.setTextColor(Color.parseColor("#4CAF50")); // Green
        } else if (actualStatusFromDb.equals("Lost")) {
            holder.lotteryStatusTv.setTextColor(Color.parseColor("#F44336")); // Red
        } else if (actualStatusFromDb.equals("Active")) {
            holder.lotteryStatusTv.setTextColor(Color.parseColor("#2196F3")); // Blue
        } else {
            holder.lotteryStatusTv.setTextColor(Color.parseColor("#9E9E9E")); // Grey
        }
    }

    @Override
    public int getItemCount() {
        // The count always equals the size of the shared list, which updateData changes in place.
        return lotteryList.size();
    }

    /**
     * RecyclerView-র ডেটাসেট আপডেট করার জন্য একটি পাবলিক মেথড।
     * @param newList নতুন PurchasedLottery অবজেক্টের তালিকা।
     */
    public void updateData(List<PurchasedLottery> newList) {
        // The list is cleared and refilled in place rather than replaced, so a null newList leaves
        // it empty, and notifyDataSetChanged then rebinds every visible row.
        lotteryList.clear(); // পুরোনো ডেটা পরিষ্কার করুন
        if (newList != null) {
            lotteryList.addAll(newList); // নতুন ডেটা যোগ করুন
        }
        notifyDataSetChanged(); // RecyclerView-কে জানান যে ডেটা পরিবর্তন হয়েছে
    }

    /**
     * Looks up each row's views once, so onBindViewHolder does not call findViewById on every
     * bind.
     */
    public static class LotteryViewHolder extends RecyclerView.ViewHolder {
        public TextView lotteryIdTv;
        public TextView lotteryNumbersTv;
        public TextView lotteryPriceTv;
        public TextView purchaseDateTv;
        public TextView lotteryStatusTv; // Will display mapped status
        public TextView winningStatusTv; // Will display user-friendly winning/waiting text
        public TextView prizeAmountTv;

        public LotteryViewHolder(View itemView) {
            super(itemView);
            // Each id must exist in item_lottery_history; a missing one leaves its field null, and
            // setText on it then throws in onBindViewHolder.
            lotteryIdTv = itemView.findViewById(R.id.lottery_id_tv);
            lotteryNumbersTv = itemView.findViewById(R.id.lottery_numbers_tv);
            lotteryPriceTv = itemView.findViewById(R.id.lottery_price_tv);
            purchaseDateTv = itemView.findViewById(R.id.purchase_date_tv);
            lotteryStatusTv = itemView.findViewById(R.id.lottery_status_tv);
            winningStatusTv = itemView.findViewById(R.id.winning_status_tv);
            prizeAmountTv = itemView.findViewById(R.id.prize_amount_tv);
        }
    }
}
