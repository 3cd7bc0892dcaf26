/*
 * Shows a payment dialog for an amount passed in the payment_amount argument, collects a wallet
 * number and PIN, and reports the outcome to the host through PaymentSuccessListener. onCreate
 * reads the amount before onCreateDialog displays it, and the pay handler runs a local simulated
 * check. Cancel, and pay with both fields filled, each call one listener method and then dismiss.
 * Empty fields only show a toast and keep the dialog open.
 */
package com.elsatia.baggobox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Random;

public class BkashPaymentDialogFragment extends DialogFragment {

    // Listener to communicate payment result back to the Activity
    public interface PaymentSuccessListener {
        void onPaymentSuccess(double amountAdded);
        void onPaymentFailed();
    }

    private PaymentSuccessListener listener;
    /**
     * This defaults to 0.0 when there are no arguments or no payment_amount key, and at 0.0 the
     * simulated payment always fails.
     */
    private double paymentAmount;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof PaymentSuccessListener) {
            listener = (PaymentSuccessListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement PaymentSuccessListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paymentAmount = getArguments().getDouble("payment_amount", 0.0);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_bkash_payment, null);

        TextView amountToPayTextView = view.findViewById(R.id.amount_to_pay_text_view);
        EditText bkashNumberEditText = view.findViewById(R.id.bkash_number_edit_text);
        EditText bkashPinEditText = view.findViewById(R.id.bkash_pin_edit_text);
        Button cancelButton = view.findViewById(R.id.bkash_cancel_button);
        Button payButton = view.findViewById(R.id.bkash_pay_button);

        // The int cast only affects the display: for example, 250.75 shows as 250, while
        // onPaymentSuccess receives the full 250.75.
        amountToPayTextView.setText("পেমেন্টের পরিমাণ: ৳" + (int) paymentAmount);

        builder.setView(view);

        cancelButton.setOnClickListener(v -> {
            // Cancelling is reported through onPaymentFailed, so the host sees it the same way as
            // a declined payment.
            listener.onPaymentFailed();
            dismiss();
        });

        payButton.setOnClickListener(v -> {
            String bkashNumber = bkashNumberEditText.getText().toString().trim();
            String bkashPin = bkashPinEditText.getText().toString().trim();

            if (bkashNumber.isEmpty() || bkashPin.isEmpty()) {
                Toast.makeText(getContext(), "বিকাশ নম্বর এবং পিন উভয়ই পূরণ করুন।", Toast.LENGTH_SHORT).show();
                return;
            }

            // --- Simulate Bkash Payment Logic ---
            // For now, we'll simulate success/failure.
            boolean paymentSuccessful = simulateBkashPayment(bkashNumber, bkashPin, paymentAmount);

            if (paymentSuccessful) {
                listener.onPaymentSuccess(paymentAmount);
                Toast.makeText(getContext(), "বিকাশ পেমেন্ট সফল হয়েছে!", Toast.LENGTH_SHORT).show();
            } else {
                listener.onPaymentFailed();
                Toast.makeText(getContext(), "বিকাশ পেমেন্ট ব্যর্থ হয়েছে।", Toast.LENGTH_SHORT).show();
            }
            dismiss();
        });

        return builder.create();
    }

    // This method simulates a Bkash payment.
    private boolean simulateBkashPayment(String number, String pin, double amount) {
        // A 4-digit PIN with a positive amount succeeds at random
        if (pin.length() == 4 && !(amount <= 0)) {
            // Execution reaches here only for a 4-character PIN and an amount above zero, and then
            // succeeds with even odds. For example, PIN "1234" with 100.0 succeeds about half the
            // time, while "123" never does. The number is not checked.
            return new Random().nextBoolean();
        }
        return false; // Simulate failure
    }
}
