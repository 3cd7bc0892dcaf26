/*
 * Shows a balance-request dialog that collects a transaction ID as well as the amount, payment
 * method and account number, and passes all four to the host through
 * OnBalanceRequestSubmitListener. onAttach binds the host as the listener or throws, and
 * onCreateDialog builds the form and wires the two buttons. The submit handler checks the fields
 * in order and stops at the first problem with a toast, keeping the dialog open. Only a complete
 * entry with a positive amount reaches onBalanceRequestSubmit before dismissal.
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

public class AddBalanceDetailsDialogFragment extends DialogFragment {

    private OnBalanceRequestSubmitListener listener;

    public interface OnBalanceRequestSubmitListener {
        void onBalanceRequestSubmit(double amount, String paymentMethod, String accountNumber, String transactionId);
        void onBalanceRequestCancel();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnBalanceRequestSubmitListener) {
            listener = (OnBalanceRequestSubmitListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnBalanceRequestSubmitListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_add_balance_details, null);

        EditText amountEditText = view.findViewById(R.id.amount_edit_text);
        Spinner paymentMethodSpinner = view.findViewById(R.id.payment_method_spinner);
        EditText accountNumberEditText = view.findViewById(R.id.account_number_edit_text);
        EditText transactionIdEditText = view.findViewById(R.id.pin_code_edit_text);
        Button cancelButton = view.findViewById(R.id.cancel_button);
        Button submitRequestButton = view.findViewById(R.id.submit_request_button);

        // The spinner uses the same array resource as the amount dialog, and its prompt entry is
        // filtered out by the check against R.string.select_payment_method_prompt.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.payment_methods_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentMethodSpinner.setAdapter(adapter);

        builder.setView(view);

        cancelButton.setOnClickListener(v -> {
            // With this null check, cancel still dismisses the dialog even when no listener is
            // set.
            if (listener != null) {
                listener.onBalanceRequestCancel();
            }
            dismiss();
        });

        submitRequestButton.setOnClickListener(v -> {
            String amountStr = amountEditText.getText().toString().trim();
            String paymentMethod = paymentMethodSpinner.getSelectedItem().toString();
            String accountNumber = accountNumberEditText.getText().toString().trim();
            String transactionId = transactionIdEditText.getText().toString().trim();

            if (amountStr.isEmpty()) {
                Toast.makeText(getContext(), "দয়া করে টাকার পরিমাণ লিখুন।", Toast.LENGTH_SHORT).show();
                return;
            }
            // Here the prompt is matched against a string resource, so that resource must equal
            // the array's prompt entry in every locale. An empty item is not rejected by this
            // check.
            if (paymentMethod.equals(getResources().getString(R.string.select_payment_method_prompt))) {
                Toast.makeText(getContext(), "দয়া করে একটি পেমেন্ট পদ্ধতি নির্বাচন করুন।", Toast.LENGTH_SHORT).show();
                return;
            }
            if (accountNumber.isEmpty()) {
                Toast.makeText(getContext(), "দয়া করে আপনার অ্যাকাউন্ট নম্বর লিখুন।", Toast.LENGTH_SHORT).show();
                return;
            }
            if (transactionId.isEmpty()) {
                Toast.makeText(getContext(), "দয়া করে আপনার ট্রানজেকশন আইডি লিখুন।", Toast.LENGTH_SHORT).show();
                return;
            }

            // Parsing happens only after all emptiness checks. For example, amount "abc" with an
            // empty transaction ID reports the missing ID first, and only a filled ID leads to the
            // invalid-amount toast.
            try {
                double amount = Double.parseDouble(amountStr);
                if (amount <= 0) {
                    Toast.makeText(getContext(), "পরিমাণ অবশ্যই ধনাত্মক হতে হবে।", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (listener != null) {
                    listener.onBalanceRequestSubmit(amount, paymentMethod, accountNumber, transactionId);
                }
                // The dialog is dismissed even when the listener is null, so every valid entry
                // closes it.
                dismiss();

            } catch (NumberFormatException e) {
                Toast.makeText(getContext(), "অবৈধ টাকার পরিমাণ।", Toast.LENGTH_SHORT).show();
            }
        });

        return builder.create();
    }
}
