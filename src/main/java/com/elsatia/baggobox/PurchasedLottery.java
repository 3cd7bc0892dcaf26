/*
 * Holds one purchased lottery ticket as the server sends it. Gson fills the fields by the JSON
 * keys in the SerializedName annotations, which differ from the field names. Being Serializable
 * lets an object be put into an Intent extra or Bundle. Price and prize are kept as the raw
 * strings and only turned into numbers on demand by parseCurrencyStringToDouble, which gives 0.0
 * for anything it cannot read.
 */
package com.elsatia.baggobox;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PurchasedLottery implements Serializable {
    @SerializedName("lottery_app_id")
    private String lotteryId;
    @SerializedName("lottery_name")
    private String name;
    @SerializedName("lottery_number")
    private String lotteryNumber;
    @SerializedName("numbers")
    private String numbers;
    @SerializedName("ticket_price")
    private String price;
    /**
     * A primitive long, so it stays 0 when the JSON has no purchase_date.
     */
    @SerializedName("purchase_date")
    private long purchaseDate;
    @SerializedName("status")
    private String status;
    /**
     * Also a primitive, so it defaults to false when the key is missing.
     */
    @SerializedName("is_winner")
    private boolean isWinner;
    @SerializedName("prize_amount")
    private String prizeAmount;

    /**
     * Gson uses a no-argument constructor when one exists to create instances before setting
     * fields.
     */
    public PurchasedLottery() {
    }

    /**
     * This constructor does not take numbers, so that field stays null unless setNumbers is
     * called.
     */
    public PurchasedLottery(String lotteryId, String name, String lotteryNumber, String price, long purchaseDate, String status, boolean isWinner, String prizeAmount) {
        this.lotteryId = lotteryId;
        this.name = name;
        this.lotteryNumber = lotteryNumber;
        this.price = price;
        this.purchaseDate = purchaseDate;
        this.status = status;
        this.isWinner = isWinner;
        this.prizeAmount = prizeAmount;
    }

    public String getLotteryId() {
        return lotteryId;
    }

    public String getName() {
        return name;
    }

    public String getLotteryNumber() {
        return lotteryNumber;
    }

    public String getNumbers() {
        return numbers;
    }

    public String getPrice() {
        return price;
    }

    public long getPurchaseDate() {
        return purchaseDate;
    }

    public String getStatus() {
        return status;
    }

    public boolean isWinner() {
        return isWinner;
    }

    public String getPrizeAmount() {
        return prizeAmount;
    }

    public void setLotteryId(String lotteryId) {
        this.lotteryId = lotteryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLotteryNumber(String lotteryNumber) {
        this.lotteryNumber = lotteryNumber;
    }

    public void setNumbers(String numbers) {
        this.numbers = numbers;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPurchaseDate(long purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setWinner(boolean winner) {
        isWinner = winner;
    }

    public void setPrizeAmount(String prizeAmount) {
        this.prizeAmount = prizeAmount;
    }

    /**
     * Gives 0.0 when price is null, empty or cannot be parsed, so callers can't tell a free ticket
     * from bad data.
     */
    public double getParsedPrice() {
        return parseCurrencyStringToDouble(this.price);
    }

    public double getParsedPrizeAmount() {
        return parseCurrencyStringToDouble(this.prizeAmount);
    }

    // Strips the taka sign and spaces and converts Bengali digits to ASCII before parsing
    private double parseCurrencyStringToDouble(String currencyString) {
        // Null or empty input returns 0.0 without logging, unlike a parse failure below.
        if (currencyString == null || currencyString.isEmpty()) {
            return 0.0;
        }
        String cleanedString = currencyString
                .replace("৳", "")
                .replace(" ", "")
                .replace("০", "0")
                .replace("১", "1")
                .replace("২", "2")
                .replace("৩", "3")
                .replace("৪", "4")
                .replace("৫", "5")
                .replace("৬", "6")
                .replace("৭", "7")
                .replace("৮", "8")
                .replace("৯", "9");
        try {
            // For example "৳ ১২০.৫০" becomes "120.50" and parses to 120.5, but "৳ ১,২০০" becomes
            // "1,200", which fails because commas are kept.
            return Double.parseDouble(cleanedString);
        } catch (NumberFormatException e) {
            // Logs the string as received, before cleaning, so the server's raw value can be seen.
            Log.e("PurchasedLottery", "Error parsing currency string: " + currencyString, e);
            return 0.0;
        }
    }
}
