/*
 * Shows each withdrawal request as a row of labelled text: id, amount, payment method, account,
 * date and status, with the status text colored by its value. The adapter uses the caller's own
 * list object, not a copy. updateData therefore clears and refills the list the caller also holds,
 * and any direct change by the caller needs a notify call before it shows. Each bind logs the
 * request's id, status and amount at debug level.
 */
package com.elsatia.baggobox;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WithdrawalHistoryAdapter extends RecyclerView.Adapter<WithdrawalHistoryAdapter.WithdrawalViewHolder> {

    private static final String TAG = "WithdrawalHistoryAdapter";

    private List<WithdrawalRequest> requests;
    /**
     * The pattern gives the day, the short month name, the year and the time on a 24-hour clock.
     * Month names follow the device's default locale, and this one formatter is reused for every
     * bind.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault());

    public WithdrawalHistoryAdapter(List<WithdrawalRequest> requests) {
        this.requests = requests;
    }

    @Override
    public WithdrawalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_withdrawal_request, parent, false);
        return new WithdrawalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WithdrawalViewHolder holder, int position) {
        WithdrawalRequest request = requests.get(position);


        Log.d(TAG, "Binding WithdrawalRequest: " + request.getRequestId() +
                ", Status: " + request.getStatus() + ", Amount: " + request.getAmount());

        holder.requestIdTv.setText("অনুরোধ আইডি: " + request.getRequestId());
        // The cast drops the fraction, so 1500.75 shows as 1500.
        holder.amountTv.setText("পরিমাণ: ৳" + (int) request.getAmount());
        holder.methodTv.setText("মাধ্যম: " + request.getPaymentMethod());
        holder.accountNumberTv.setText("অ্যাকাউন্ট: " + request.getAccountNumber());
        // The timestamp is treated as epoch milliseconds, the unit of System.currentTimeMillis,
        // which WithdrawalRequestManager stores.
        holder.dateTv.setText("তারিখ: " + dateFormat.format(new Date(request.getTimestamp())));
        holder.statusTv.setText("স্থিতি: " + request.getStatus());


        // Matching is exact and case-sensitive, so a status such as "pending" gets the default
        // color. Every branch sets a color because holders are recycled and would otherwise keep
        // the previous row's color.
        if ("Pending".equals(request.getStatus())) {
            holder.statusTv.setTextColor(android.graphics.Color.parseColor("#FFC107")); // Amber/Yellow for pending
        } else if ("Approved".equals(request.getStatus())) {
            holder.statusTv.setTextColor(android.graphics.Color.parseColor("#4CAF50")); // Green for approved
        } else if ("Rejected".equals(request.getStatus())) {
            holder.statusTv.setTextColor(android.graphics.Color.parseColor("#F44336")); // Red for rejected
        } else {
            holder.statusTv.setTextColor(android.graphics.Color.parseColor("#9E9E9E")); // Grey for unknown/default
        }
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    public void updateData(List<WithdrawalRequest> newList) {
        requests.clear();
        // A null list empties the display instead of failing.
        if (newList != null) {
            requests.addAll(newList);
        }
        notifyDataSetChanged();
    }

    public static class WithdrawalViewHolder extends RecyclerView.ViewHolder {
        public TextView requestIdTv;
        public TextView amountTv;
        public TextView methodTv;
        public TextView accountNumberTv;
        public TextView dateTv;
        public TextView statusTv;

        public WithdrawalViewHolder(View itemView) {
            super(itemView);
            requestIdTv = itemView.findViewById(R.id.request_id_tv);
            amountTv = itemView.findViewById(R.id.amount_tv);
            methodTv = itemView.findViewById(R.id.method_tv);
            accountNumberTv = itemView.findViewById(R.id.account_number_tv);
            dateTv = itemView.findViewById(R.id.date_tv);
            statusTv = itemView.findViewById(R.id.status_tv);
        }
    }
}
