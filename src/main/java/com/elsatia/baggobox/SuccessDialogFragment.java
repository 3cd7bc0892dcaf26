/*
 * Builds an AlertDialog from a custom layout whose title and message come from the arguments
 * stored by newInstance. onAttach captures the host as the listener. The layout's own OK button
 * reports to the host first and then closes the dialog.
 */
package com.elsatia.baggobox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Shows a title and a message; its OK button tells the host through SuccessDialogListener.
 */
public class SuccessDialogFragment extends DialogFragment {

    public interface SuccessDialogListener {
        void onSuccessDialogDismissed();
    }

    private SuccessDialogListener listener;

    public static SuccessDialogFragment newInstance(String title, String message) {
        SuccessDialogFragment fragment = new SuccessDialogFragment();
        // Kept in the arguments Bundle rather than in fields, so the text survives the fragment
        // being recreated after a configuration change.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement the listener; any other host fails at attach time,
        // before the dialog is built.
        if (context instanceof SuccessDialogListener) {
            listener = (SuccessDialogListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement SuccessDialogListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // No parent is given because the AlertDialog places the view in its own container.
        View view = inflater.inflate(R.layout.dialog_success_message, null);

        TextView titleTextView = view.findViewById(R.id.success_title_text_view);
        TextView messageTextView = view.findViewById(R.id.success_message_text_view);
        Button okButton = view.findViewById(R.id.ok_button);

        titleTextView.setText(requireArguments().getString("title"));
        messageTextView.setText(requireArguments().getString("message"));

        builder.setView(view);

        okButton.setOnClickListener(v -> {
            listener.onSuccessDialogDismissed();
            dismiss();
        });

        return builder.create();
    }
}
