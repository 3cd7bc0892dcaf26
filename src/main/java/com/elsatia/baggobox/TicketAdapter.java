/*
 * Shows a list of TicketType entries as rows, each with a name, a price, an image and a buy
 * button. onCreateViewHolder inflates item_ticket and keeps its four views in a TicketViewHolder,
 * and onBindViewHolder fills them from the ticket at that position. Tapping buy shows a toast and
 * opens LotteryPurchaseActivity, passing the ticket's name and price as extras. The adapter holds
 * the caller's list by reference, so the caller must notify the adapter after changing that list.
 */
package com.elsatia.baggobox;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.TicketViewHolder> {

    private Context context;
    private List<TicketType> tickets;

    public TicketAdapter(Context context, List<TicketType> tickets) {
        this.context = context;
        this.tickets = tickets;
    }

    @NonNull
    @Override
    public TicketViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so that the layout params from the item XML apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ticket, parent, false);
        return new TicketViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TicketViewHolder holder, int position) {
        TicketType ticket = tickets.get(position);
        holder.ticketNameText.setText(ticket.getName());
        holder.ticketPriceText.setText(ticket.getPrice());
        // A null or empty image URL falls back to the bundled ticket2 drawable; any other is loaded
        // in place of what a recycled row showed.
        if (ticket.getImage_url() == null || ticket.getImage_url().isEmpty()) {
            Glide.with(context).clear(holder.ticketImage);
            holder.ticketImage.setImageResource(R.drawable.ticket2);
        } else {
            Glide.with(context).load(ticket.getImage_url()).into(holder.ticketImage);
        }
        // A new listener is set on every bind, so a recycled row's button acts on the ticket it
        // shows now and not on the one bound to it before.
        holder.buyTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, ticket.getName() + " (" + ticket.getPrice() + ") টিকিট নির্বাচন করা হয়েছে", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(context, LotteryPurchaseActivity.class);
                // LotteryPurchaseActivity has to read these same two keys to learn which ticket
                // was picked.
                intent.putExtra("selected_ticket_name", ticket.getName());
                intent.putExtra("selected_ticket_price", ticket.getPrice());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list on each call, so it changes as soon as the caller
        // changes the list.
        return tickets.size();
    }

    public class TicketViewHolder extends RecyclerView.ViewHolder {
        ImageView ticketImage;
        TextView ticketNameText;
        TextView ticketPriceText;
        Button buyTicketButton;

        public TicketViewHolder(@NonNull View itemView) {
            super(itemView);
            ticketImage = itemView.findViewById(R.id.ticket_image);
            ticketNameText = itemView.findViewById(R.id.ticket_name);
            ticketPriceText = itemView.findViewById(R.id.ticket_price);
            buyTicketButton = itemView.findViewById(R.id.buy_ticket_button);
        }
    }
}
