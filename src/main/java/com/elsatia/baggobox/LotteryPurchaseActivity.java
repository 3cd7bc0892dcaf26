/*
 * Lets the user buy one lottery ticket whose name and price arrive as intent extras, paying either
 * from a locally stored wallet balance or through a bKash payment dialog. onCreate parses the
 * price text into a number, derives the displayed prize from it and wires the buttons. The wallet
 * path deducts the balance locally first, then saves the ticket on the server, stores it locally
 * and pushes the new balance, writing the old balance back if either server call fails. The bKash
 * path saves the ticket only after the dialog calls onPaymentSuccess, and both success paths end
 * in a success dialog whose dismissal opens the user dashboard.
 */
package com.elsatia.baggobox;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * The two listener interfaces are how the dialogs report back: BkashPaymentDialogFragment through
 * onPaymentSuccess or onPaymentFailed, and SuccessDialogFragment through onSuccessDialogDismissed.
 */
public class LotteryPurchaseActivity extends AppCompatActivity implements BkashPaymentDialogFragment.PaymentSuccessListener, SuccessDialogFragment.SuccessDialogListener {

    private TextView selectedTicketNameTv;
    private TextView selectedTicketPriceTv;
    private TextView lotteryPrizeTv;
    private Button payWithWalletBtn;
    private Button payWithBkashBtn;
    private ImageButton backButton;

    private SharedPreferencesManager prefsManager;
    private ApiClient apiClient;

    /**
     * Stays null when the activity starts without extras.
     */
    private String ticketName;
    /**
     * Kept in the text form it was received in and parsed again on each payment attempt, so it is
     * also the value stored in a wallet-paid ticket.
     */
    private String ticketPriceString;
    /**
     * Set once in onCreate and copied unchanged into every ticket bought from this screen.
     */
    private String lotteryPrizeString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_purchase);

        prefsManager = SharedPreferencesManager.getInstance(this);
        apiClient = ApiClient.getInstance(this);

        selectedTicketNameTv = findViewById(R.id.selected_ticket_name_tv);
        selectedTicketPriceTv = findViewById(R.id.selected_ticket_price_tv);
        lotteryPrizeTv = findViewById(R.id.lottery_prize_tv);
        payWithWalletBtn = findViewById(R.id.pay_with_wallet_button);
        payWithBkashBtn = findViewById(R.id.pay_with_bkash_button);
        backButton = findViewById(R.id.back_button);

        // Only the extras bundle is checked, not each key; a missing price string parses to 0.0,
        // which gives a prize of 0 and makes both payment buttons refuse with a toast.
        if (getIntent().getExtras() != null) {
            ticketName = getIntent().getStringExtra("selected_ticket_name");
            ticketPriceString = getIntent().getStringExtra("selected_ticket_price");

            double prizeDouble = calculateDummyPrize(parseCurrencyStringToDouble(ticketPriceString));
            // The cast truncates toward zero, so a price of 12.75 gives a prize of 25.5 and then
            // 25.
            int prizeInteger = (int) prizeDouble;
            lotteryPrizeString = "\u09f3" + String.valueOf(prizeInteger);

            selectedTicketNameTv.setText("\u09a8\u09bf\u09b0\u09cd\u09ac\u09be\u099a\u09bf\u09a4 \u09b2\u099f\u09be\u09b0\u09bf: " + ticketName);
            selectedTicketPriceTv.setText("\u09ae\u09c2\u09b2\u09cd\u09af: " + ticketPriceString);
            lotteryPrizeTv.setText("\u09b8\u09ae\u09cd\u09ad\u09be\u09ac\u09cd\u09af \u09aa\u09c1\u09b0\u09b8\u09cd\u0995\u09be\u09b0: " + lotteryPrizeString);

        } else {
            Toast.makeText(this, "\u09b2\u099f\u09be\u09b0\u09bf \u09a4\u09a5\u09cd\u09af \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf\u0964", Toast.LENGTH_SHORT).show();
            finish();
        }

        payWithWalletBtn.setOnClickListener(v -> payWithWallet());
        payWithBkashBtn.setOnClickListener(v -> {
            showBkashPaymentDialog();
        });
        backButton.setOnClickListener(v -> finish());
    }

    /**
     * Doubles the price, so a ticket priced 50.0 shows a prize of 100.0.
     */
    private double calculateDummyPrize(double ticketPrice) {
        return ticketPrice * 2;
    }

    /**
     * Charges the wallet and records the ticket; nothing is deducted when the price is zero or
     * cannot be parsed.
     */
    private void payWithWallet() {
        double currentTicketPrice = parseCurrencyStringToDouble(ticketPriceString);
        if (currentTicketPrice <= 0) {
            Toast.makeText(this, "\u09b2\u099f\u09be\u09b0\u09bf\u09b0 \u09ae\u09c2\u09b2\u09cd\u09af \u09a8\u09bf\u09b0\u09cd\u09a7\u09be\u09b0\u09a3 \u0995\u09b0\u09be \u09b9\u09af\u09bc\u09a8\u09bf \u09ac\u09be \u09ad\u09c1\u09b2\u0964", Toast.LENGTH_SHORT).show();
            return;
        }
        int currentBalance = prefsManager.getWalletBalance();
        // Compares the int balance with the double price, so a balance of 40 against a price of 50
        // goes to the insufficient-balance toast, which shows both values.
        if (currentBalance >= currentTicketPrice) {
            // Truncates any fractional result: a balance of 100 and a price of 30.5 leave 69.
            int newBalance = (int) (currentBalance - currentTicketPrice);
            // The deduction is stored before any server call, so each error callback below has to
            // write currentBalance back.
            prefsManager.setWalletBalance(newBalance);

            // Uses the first eight characters of a random UUID string, which are hex digits,
            // upper-cased after the fixed prefix.
            String newLotteryId = "TICKET-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
            String lotteryNumber = generateRandomLotteryNumber();
            String status = "Active";

            PurchasedLottery newLottery = new PurchasedLottery(
                    newLotteryId,
                    ticketName,
                    lotteryNumber,
                    ticketPriceString,
                    System.currentTimeMillis(),
                    status,
                    false,
                    lotteryPrizeString
            );

            // Order matters: the ticket is saved locally only after the server accepts it, and the
            // balance is pushed to the server only after that.
            apiClient.savePurchasedLottery(newLottery, new ApiClient.ApiResponseListener() {
                @Override
                public void onSuccess(String response) {
                    savePurchasedLotteryLocally(newLottery);
                    // Sends the same newBalance already stored locally, keyed by the user's app
                    // id.
                    apiClient.updateWalletBalanceOnServer(prefsManager.getUserAppId(), newBalance, new ApiClient.ApiResponseListener() {
                        @Override
                        public void onSuccess(String response) {
                            showPaymentSuccessDialog("\u09b2\u099f\u09be\u09b0\u09bf \u0995\u09c7\u09a8\u09be \u09b8\u09ab\u09b2!",
                                           "\u0986\u09aa\u09a8\u09be\u09b0 \u0993\u09af\u09bc\u09be\u09b2\u09c7\u099f \u09a5\u09c7\u0995\u09c7 " + ticketPriceString + " \u099f\u09be\u0995\u09be \u0995\u09be\u099f\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964 \u09b2\u099f\u09be\u09b0\u09bf \u0995\u09c7\u09a8\u09be \u09b8\u09ae\u09cd\u09aa\u09a8\u09cd\u09a8 \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964");
                        }

                        @Override
                        public void onError(String errorMessage) {
                            Toast.makeText(LotteryPurchaseActivity.this, "\u0993\u09af\u09bc\u09be\u09b2\u09c7\u099f \u09ac\u09cd\u09af\u09be\u09b2\u09c7\u09a8\u09cd\u09b8 \u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0\u09c7 \u0986\u09aa\u09a1\u09c7\u099f \u0995\u09b0\u09a4\u09c7 \u09ac\u09cd\u09af\u09b0\u09cd\u09a5: " + errorMessage, Toast.LENGTH_LONG).show();
                            // Writes back the balance captured before the deduction.
                            prefsManager.setWalletBalance(currentBalance);
                        }
                    });
                }

                @Override
                public void onError(String errorMessage) {
                    Toast.makeText(LotteryPurchaseActivity.this, "\u09b2\u099f\u09be\u09b0\u09bf \u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0\u09c7 \u09b8\u09c7\u09ad \u0995\u09b0\u09a4\u09c7 \u09ac\u09cd\u09af\u09b0\u09cd\u09a5: " + errorMessage, Toast.LENGTH_LONG).show();
                    // Restore the balance deducted above
                    prefsManager.setWalletBalance(currentBalance);
                }
            });

        } else {
            Toast.makeText(this, "\u0985\u09aa\u09b0\u09cd\u09af\u09be\u09aa\u09cd\u09a4 \u09ac\u09cd\u09af\u09be\u09b2\u09c7\u09a8\u09cd\u09b8\u0964 \u0986\u09aa\u09a8\u09be\u09b0 \u0993\u09af\u09bc\u09be\u09b2\u09c7\u099f\u09c7 \u09f3" + currentBalance + " \u099f\u09be\u0995\u09be \u0986\u099b\u09c7\u0964 \u09b2\u099f\u09be\u09b0\u09bf \u0995\u09c7\u09a8\u09be\u09b0 \u099c\u09a8\u09cd\u09af " + ticketPriceString + " \u099f\u09be\u0995\u09be \u09aa\u09cd\u09b0\u09af\u09bc\u09cb\u099c\u09a8\u0964", Toast.LENGTH_LONG).show();
        }
    }

    private void showBkashPaymentDialog() {
        // Same guard as the wallet path: a zero result covers a missing, empty or unparsable
        // price.
        double currentTicketPrice = parseCurrencyStringToDouble(ticketPriceString);

        if (currentTicketPrice <= 0) {
            Toast.makeText(this, "\u09b2\u099f\u09be\u09b0\u09bf\u09b0 \u09ae\u09c2\u09b2\u09cd\u09af \u09a8\u09bf\u09b0\u09cd\u09a7\u09be\u09b0\u09a3 \u0995\u09b0\u09be \u09b9\u09af\u09bc\u09a8\u09bf \u09ac\u09be \u09ad\u09c1\u09b2\u0964", Toast.LENGTH_SHORT).show();
            return;
        }

        BkashPaymentDialogFragment dialogFragment = new BkashPaymentDialogFragment();
        Bundle args = new Bundle();
        // The dialog reads the amount under the key payment_amount; the amount it reports back
        // reaches onPaymentSuccess.
        args.putDouble("payment_amount", currentTicketPrice);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "BkashPaymentDialog");
    }

    /**
     * Records the amount the dialog reports rather than ticketPriceString, truncated and prefixed
     * with the taka sign, so 50.0 is stored as the sign followed by 50. The wallet balance is not
     * touched, and on a server error only a toast is shown and nothing is saved locally.
     */
    @Override
    public void onPaymentSuccess(final double amount) {
        String paidAmountString = "\u09f3" + (int) amount;

        String newLotteryId = "TICKET-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        String lotteryNumber = generateRandomLotteryNumber();
        String status = "Active";

        final PurchasedLottery newLottery = new PurchasedLottery(
                newLotteryId,
                ticketName,
                lotteryNumber,
                paidAmountString,
                System.currentTimeMillis(),
                status,
                false,
                lotteryPrizeString
        );

        apiClient.savePurchasedLottery(newLottery, new ApiClient.ApiResponseListener() {
            @Override
            public void onSuccess(String response) {
                savePurchasedLotteryLocally(newLottery);

                showPaymentSuccessDialog("\u09aa\u09c7\u09ae\u09c7\u09a8\u09cd\u099f \u09b8\u09ab\u09b2!",
                        "\u0986\u09aa\u09a8\u09be\u09b0 \u09aa\u09c7\u09ae\u09c7\u09a8\u09cd\u099f \u09b8\u09ab\u09b2 \u09b9\u09af\u09bc\u09c7\u099b\u09c7 \u098f\u09ac\u0982 \u09b2\u099f\u09be\u09b0\u09bf \u0995\u09c7\u09a8\u09be \u09b8\u09ae\u09cd\u09aa\u09a8\u09cd\u09a8 \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964");
            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(LotteryPurchaseActivity.this, "\u09b2\u099f\u09be\u09b0\u09bf \u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0\u09c7 \u09b8\u09c7\u09ad \u0995\u09b0\u09a4\u09c7 \u09ac\u09cd\u09af\u09b0\u09cd\u09a5: " + errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onPaymentFailed() {
        Toast.makeText(this, "\u09aa\u09c7\u09ae\u09c7\u09a8\u09cd\u099f \u09ac\u09cd\u09af\u09b0\u09cd\u09a5 \u09b9\u09af\u09bc\u09c7\u099b\u09c7 \u0985\u09a5\u09ac\u09be \u09ac\u09be\u09a4\u09bf\u09b2 \u0995\u09b0\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the whole stored list, puts the new ticket at index 0 so the newest comes first, and
     * writes the whole list back.
     */
    private void savePurchasedLotteryLocally(PurchasedLottery newLottery) {
        List<PurchasedLottery> purchasedLotteries = prefsManager.getPurchasedLotteries();
        purchasedLotteries.add(0, newLottery);
        prefsManager.savePurchasedLotteries(purchasedLotteries);
    }

    /**
     * Appends six independent digits from 0 to 9, so the result always has exactly six characters
     * and may start with zeros, for example 004917; it is not checked against earlier tickets.
     */
    private String generateRandomLotteryNumber() {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * Calling finish removes this screen from the back stack, so going back from the dashboard
     * does not return to a finished purchase.
     */
    private void navigateToUserDashboard() {
        Intent intent = new Intent(LotteryPurchaseActivity.this, UserDashboardActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returns 0.0 for null, empty or unparsable text, which the payment paths treat as an invalid
     * price. For example, the taka sign followed by the Bengali digits one, two and zero becomes
     * 120 and parses to 120.0, while 50 Tk or 1,000 keep letters or a comma and fall to 0.0.
     */
    private double parseCurrencyStringToDouble(String currencyString) {
        if (currencyString == null || currencyString.isEmpty()) {
            return 0.0;
        }

        // Strip the taka sign and spaces
        String cleanedString = currencyString.replace("\u09f3", "").replace(" ", "");

        // Map Bengali digits to ASCII digits
        cleanedString = cleanedString.replace("\u09e6", "0").replace("\u09e7", "1").replace("\u09e8", "2")
                .replace("\u09e9", "3").replace("\u09ea", "4").replace("\u09eb", "5")
                .replace("\u09ec", "6").replace("\u09ed", "7").replace("\u09ee", "8")
                .replace("\u09ef", "9");

        try {
            // Double.parseDouble also accepts forms such as 1e3 or a trailing d, so those parse to
            // a number rather than 0.0.
            return Double.parseDouble(cleanedString);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * Shown under the tag SuccessDialog; its dismissal comes back through
     * onSuccessDialogDismissed.
     */
    private void showPaymentSuccessDialog(String title, String message) {
        SuccessDialogFragment dialogFragment = SuccessDialogFragment.newInstance(title, message);
        dialogFragment.show(getSupportFragmentManager(), "SuccessDialog");
    }

    @Override
    public void onSuccessDialogDismissed() {
        navigateToUserDashboard();
    }
}
