/*
 * Collects a withdrawal amount, a payment method and an account number in a custom dialog, and
 * passes a request that passes its checks to the hosting activity. onAttach requires the host to
 * implement WithdrawalRequestListener and gets the shared preferences manager, which
 * onCreateDialog later uses to read the wallet balance. The confirm button checks the input in a
 * fixed order and keeps the dialog open with a message at the first failure. The dialog never
 * changes the balance itself; acting on the request is left to the listener.
 */
package com.elsatia.baggobox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class WithdrawAmountDialogFragment extends DialogFragment {

    /**
     * The bound is inclusive, so 1000 is accepted and 999.99 is rejected.
     */
    private static final double MIN_WITHDRAW_AMOUNT = 1000.0;

    public interface WithdrawalRequestListener {
        void onWithdrawalRequest(double amount, String paymentMethod, String accountNumber);
        void onWithdrawalCancel();
    }

    private WithdrawalRequestListener listener;
    private SharedPreferencesManager prefsManager;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that can't receive results fails here, when the dialog attaches, instead of
        // losing a request later.
        if (context instanceof WithdrawalRequestListener) {
            listener = (WithdrawalRequestListener) context;
            prefsManager = SharedPreferencesManager.getInstance(context);

        } else {
            throw new RuntimeException(context.toString() + " must implement WithdrawalRequestListener");
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_withdraw_amount, null);

        TextView currentBalanceTextView = view.findViewById(R.id.current_balance_withdraw_tv);
        EditText withdrawAmountEditText = view.findViewById(R.id.withdraw_amount_et);
        Spinner paymentMethodSpinner = view.findViewById(R.id.payment_method_spinner);
        EditText accountNumberEditText = view.findViewById(R.id.account_number_et);
        Button cancelButton = view.findViewById(R.id.cancel_withdraw_button);
        Button confirmButton = view.findViewById(R.id.confirm_withdraw_button);

        // The balance shown here is read once, when the dialog is built. The confirm check below
        // reads it again, so the two values can differ if the balance changes while the dialog is
        // open.
        currentBalanceTextView.setText("আপনার বর্তমান ব্যালেন্স: ৳" + prefsManager.getWalletBalance());

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.payment_methods_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentMethodSpinner.setAdapter(adapter);

        builder.setView(view);

        // These are buttons in the custom layout, not builder buttons, so they don't close the
        // dialog on their own. Each path calls dismiss() itself, which lets a failed check leave
        // the dialog open.
        cancelButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onWithdrawalCancel();
            }
            dismiss();
        });

        confirmButton.setOnClickListener(v -> {
            String amountStr = withdrawAmountEditText.getText().toString().trim();
            String paymentMethod = paymentMethodSpinner.getSelectedItem().toString();
            String accountNumber = accountNumberEditText.getText().toString().trim();

            if (amountStr.isEmpty()) {
                Toast.makeText(getContext(), "দয়া করে উত্তোলনের পরিমাণ লিখুন।", Toast.LENGTH_SHORT).show();
                return;
            }
            // Compare with the hint string from the spinner
            if (paymentMethod.equals(getResources().getString(R.string.select_payment_method_prompt))) {
                Toast.makeText(getContext(), "দয়া করে একটি পেমেন্ট পদ্ধতি নির্বাচন করুন।", Toast.LENGTH_SHORT).show();
                return;
            }
            if (accountNumber.isEmpty()) {
                Toast.makeText(getContext(), "দয়া করে অ্যাকাউন্ট নম্বর লিখুন।", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // Trimmed text such as "1500" parses to 1500.0, while "abc" throws and goes to the
                // catch below. With a balance of 1200, an amount of 500 fails the minimum check
                // and 1500 fails the balance check.
                double amount = Double.parseDouble(amountStr);
                if (amount < MIN_WITHDRAW_AMOUNT) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("উত্তোলন সম্ভব নয়")
                            .setMessage("অনুগ্রহ করে ৳1000 বা তার বেশি পরিমাণ উত্তোলন করুন।")
                            .setPositiveButton("ঠিক আছে", (dialog, which) -> dialog.dismiss())
                            .show();
                    return;
                }

                // An amount equal to the balance passes, so the whole balance can be withdrawn.
                if (amount > prefsManager.getWalletBalance()) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("অপর্যাপ্ত ব্যালেন্স")
                            .setMessage("আপনার ওয়ালেটে যথেষ্ট ব্যালেন্স নেই। দয়া করে আপনার ব্যালেন্স চেক করুন।")
                            .setPositiveButton("ঠিক আছে", (dialog, which) -> dialog.dismiss())
                            .show();
                    return;
                }

                if (listener != null) {
                    listener.onWithdrawalRequest(amount, paymentMethod, accountNumber);
                }
                // This is reached only after every check has passed, so a failed check never
                // closes the dialog.
                dismiss();
            } catch (NumberFormatException e) {
                Toast.makeText(getContext(), "অবৈধ টাকার পরিমাণ।", Toast.LENGTH_SHORT).show();
            }
        });

        return builder.create();
    }
}
