/*
 * Shows a dialog that collects a top-up amount, a payment method from a spinner and an account
 * number, and hands them to the host activity. onAttach binds the host as the listener or throws,
 * and onCreateDialog binds the fields the add button's handler reads later. Checks run in order:
 * empty amount, unselected method, empty account, then a number above zero. The first failure
 * shows a toast and keeps the dialog open, while a valid entry calls onAddBalanceConfirm and
 * dismisses.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class AddBalanceAmountDialogFragment extends DialogFragment {

    private EditText amountEditText;
    private Spinner paymentMethodSpinner;
    private EditText accountNumberEditText;

    /**
     * Set once in onAttach. Both click handlers call it without a null check, because onAttach has
     * already thrown for any host that does not implement the interface.
     */
    private OnAddBalanceListener listener;

    // Listener for the confirm and cancel actions
    public interface OnAddBalanceListener {
        void onAddBalanceConfirm(double amount, String paymentMethod, String accountNumber);
        void onAddBalanceCancel();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnAddBalanceListener) {
            listener = (OnAddBalanceListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnAddBalanceListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // A null parent is passed because the AlertDialog takes the view through setView below.
        View view = inflater.inflate(R.layout.dialog_add_balance_amount, null);

        amountEditText = view.findViewById(R.id.amount_edit_text);
        paymentMethodSpinner = view.findViewById(R.id.payment_method_spinner);
        accountNumberEditText = view.findViewById(R.id.account_number_edit_text);
        Button cancelButton = view.findViewById(R.id.cancel_button);
        Button addButton = view.findViewById(R.id.add_button);

        // The spinner entries come from payment_methods_array, and the prompt entry among them is
        // filtered out by the method check below.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.payment_methods_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentMethodSpinner.setAdapter(adapter);

        builder.setView(view);

        cancelButton.setOnClickListener(v -> {
            // ক্যান্সেল বাটন ক্লিক করলে ক্যান্সেল মেথড কল করা হবে
            listener.onAddBalanceCancel();
            dismiss();
        });

        addButton.setOnClickListener(v -> {
            String amountStr = amountEditText.getText().toString().trim();
            String paymentMethod = paymentMethodSpinner.getSelectedItem().toString();
            String accountNumber = accountNumberEditText.getText().toString().trim();

            if (amountStr.isEmpty()) {
                Toast.makeText(getContext(), "দয়া করে টাকার পরিমাণ লিখুন।", Toast.LENGTH_SHORT).show();
                return;
            }
            // This compares against the literal prompt text rather than a string resource, so the
            // text in the array must match it exactly for the prompt to be rejected.
            if (paymentMethod.isEmpty() || paymentMethod.equals("পেমেন্ট মেথড নির্বাচন করুন:")) {
                Toast.makeText(getContext(), "দয়া করে একটি পেমেন্ট পদ্ধতি নির্বাচন করুন।", Toast.LENGTH_SHORT).show();
                return;
            }
            if (accountNumber.isEmpty()) {
                Toast.makeText(getContext(), "দয়া করে অ্যাকাউন্ট নম্বর লিখুন।", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // Parsing accepts forms like "1e3" (1000.0). Text like "12a" throws and is caught
                // below, showing a toast instead of closing.
                double amount = Double.parseDouble(amountStr);
                // This rejects zero and negatives: for example, "-5" parses to -5.0 and stops here
                // with the dialog still open.
                if (amount <= 0) {
                    Toast.makeText(getContext(), "পরিমাণ অবশ্যই ধনাত্মক হতে হবে।", Toast.LENGTH_SHORT).show();
                    return;
                }

                // সফলভাবে ব্যালেন্স যোগ করার জন্য কনফার্ম মেথড কল করা হবে
                listener.onAddBalanceConfirm(amount, paymentMethod, accountNumber);
                dismiss();
            } catch (NumberFormatException e) {
                Toast.makeText(getContext(), "অবৈধ টাকার পরিমাণ।", Toast.LENGTH_SHORT).show();
            }
        });

        return builder.create();
    }
}
