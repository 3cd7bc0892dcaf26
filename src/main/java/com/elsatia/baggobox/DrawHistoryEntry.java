/*
 * Holds the summary of one lottery draw as plain fields: an id, the draw date, the total prize
 * money paid, the counts of winners and tickets drawn, the winning numbers and a creation time. It
 * implements Serializable, so an instance can be written out with Java object serialization.
 */
package com.elsatia.baggobox;

import java.io.Serializable;

public class DrawHistoryEntry implements Serializable {
    private int id;
    /**
     * The draw date and created_at are kept as raw strings, and nothing in this class parses or
     * checks their format.
     */
    private String draw_date;
    private double total_prize_distributed;
    private int total_winners;
    private int total_tickets_drawn;
    /**
     * The winning numbers are held as one string rather than a list, and this class never splits
     * or validates them.
     */
    private String winning_numbers;
    private String created_at;

    /**
     * Leaves every field at its Java default (0, 0.0 or null), so callers must fill the values
     * through the setters.
     */
    public DrawHistoryEntry() {
    }

    /**
     * Copies each argument into its field unchanged, with no null or range checks.
     */
    public DrawHistoryEntry(int id, String draw_date, double total_prize_distributed, int total_winners, int total_tickets_drawn, String winning_numbers, String created_at) {
        this.id = id;
        this.draw_date = draw_date;
        this.total_prize_distributed = total_prize_distributed;
        this.total_winners = total_winners;
        this.total_tickets_drawn = total_tickets_drawn;
        this.winning_numbers = winning_numbers;
        this.created_at = created_at;
    }

    // Getters
    public int getId() { return id; }
    public String getDraw_date() { return draw_date; }
    public double getTotal_prize_distributed() { return total_prize_distributed; }
    public int getTotal_winners() { return total_winners; }
    public int getTotal_tickets_drawn() { return total_tickets_drawn; }
    public String getWinning_numbers() { return winning_numbers; }
    public String getCreated_at() { return created_at; }

    // Setters
    public void setId(int id) { this.id = id; }
    public void setDraw_date(String draw_date) { this.draw_date = draw_date; }
    public void setTotal_prize_distributed(double total_prize_distributed) { this.total_prize_distributed = total_prize_distributed; }
    public void setTotal_winners(int total_winners) { this.total_winners = total_winners; }
    public void setTotal_tickets_drawn(int total_tickets_drawn) { this.total_tickets_drawn = total_tickets_drawn; }
    public void setWinning_numbers(String winning_numbers) { this.winning_numbers = winning_numbers; }
    public void setCreated_at(String created_at) { this.created_at = created_at; }
}
