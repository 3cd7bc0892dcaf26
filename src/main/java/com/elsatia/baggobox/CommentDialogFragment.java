/*
 * Shows a dialog with one text field for writing a comment and reports either the trimmed text or
 * a cancel to the host activity through CommentDialogListener. onAttach requires the host to
 * implement that interface, and onCreateDialog wires the cancel and submit buttons to it.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class CommentDialogFragment extends DialogFragment {

    public interface CommentDialogListener {
        void onCommentSubmitted(String commentText);
        void onCommentCancelled();
    }

    /**
     * Assigned in onAttach. Both click handlers call it without a null check, because onAttach
     * throws when the host does not implement the interface.
     */
    private CommentDialogListener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof CommentDialogListener) {
            listener = (CommentDialogListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement CommentDialogListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_comment_input, null);

        EditText commentEditText = view.findViewById(R.id.dialog_comment_edit_text);
        Button cancelButton = view.findViewById(R.id.dialog_comment_cancel_button);
        Button submitButton = view.findViewById(R.id.dialog_comment_submit_button);

        builder.setView(view);

        cancelButton.setOnClickListener(v -> {
            listener.onCommentCancelled();
            dismiss(); // ডায়ালগ বন্ধ করুন
        });

        submitButton.setOnClickListener(v -> {
            // Trimming means input made only of spaces or newlines counts as empty and is rejected
            // with a toast, leaving the dialog open. Otherwise the host receives the text without
            // its outer whitespace, so "  nice  " arrives as "nice".
            String commentText = commentEditText.getText().toString().trim();
            if (!commentText.isEmpty()) {
                listener.onCommentSubmitted(commentText);
                dismiss(); // ডায়ালগ বন্ধ করুন
            } else {
                Toast.makeText(getContext(), "দয়া করে একটি মন্তব্য লিখুন।", Toast.LENGTH_SHORT).show();
            }
        });

        return builder.create();
    }
}
