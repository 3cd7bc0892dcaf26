/*
 * Turns a list of DrawHistoryEntry objects into rows of the item_past_draw_history layout. It
 * keeps the list it was given by reference, so the owner changes that list in place and then
 * notifies the adapter. Each row's five TextViews are looked up once in DrawViewHolder and filled
 * in onBindViewHolder.
 */
package com.elsatia.baggobox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

public class PastDrawsAdapter extends RecyclerView.Adapter<PastDrawsAdapter.DrawViewHolder> {

    private List<DrawHistoryEntry> drawHistoryList;

    public PastDrawsAdapter(List<DrawHistoryEntry> drawHistoryList) {
        this.drawHistoryList = drawHistoryList;
    }

    @NonNull
    @Override
    public DrawViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself; the parent
        // is still passed so layout parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_past_draw_history, parent, false);
        return new DrawViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DrawViewHolder holder, int position) {
        // position comes from RecyclerView and stays below getItemCount, which reads the size of
        // the same list.
        DrawHistoryEntry entry = drawHistoryList.get(position);
        holder.drawDateTv.setText("ড্র তারিখ: " + entry.getDraw_date());
        // An empty winning-numbers string means the result is not out yet, so a placeholder label
        // is shown instead of a blank.
        holder.winningNumbersTv.setText("বিজয়ী নম্বর: " + (entry.getWinning_numbers().isEmpty() ? "ঘোষিত হয়নি" : entry.getWinning_numbers()));
        // Shows two decimals in the device locale; for example 1500.5 appears as ৳1500.50 in an
        // English locale.
        holder.totalPrizeTv.setText(String.format(Locale.getDefault(), "মোট পুরস্কার বিতরণ: ৳%.2f", entry.getTotal_prize_distributed()));
        holder.totalWinnersTv.setText(String.format(Locale.getDefault(), "মোট বিজয়ী: %d জন", entry.getTotal_winners()));
        holder.totalTicketsDrawnTv.setText(String.format(Locale.getDefault(), "মোট টিকিট ড্র হয়েছে: %dটি", entry.getTotal_tickets_drawn()));
    }

    @Override
    public int getItemCount() {
        return drawHistoryList.size();
    }

    /**
     * Holds the row's TextViews so binding a recycled row doesn't search the view tree again.
     */
    public static class DrawViewHolder extends RecyclerView.ViewHolder {
        TextView drawDateTv;
        TextView winningNumbersTv;
        TextView totalPrizeTv;
        TextView totalWinnersTv;
        TextView totalTicketsDrawnTv;

        public DrawViewHolder(@NonNull View itemView) {
            super(itemView);
            drawDateTv = itemView.findViewById(R.id.draw_date_tv);
            winningNumbersTv = itemView.findViewById(R.id.winning_numbers_tv);
            totalPrizeTv = itemView.findViewById(R.id.total_prize_tv);
            totalWinnersTv = itemView.findViewById(R.id.total_winners_tv);
            totalTicketsDrawnTv = itemView.findViewById(R.id.total_tickets_drawn_tv);
        }
    }
}
