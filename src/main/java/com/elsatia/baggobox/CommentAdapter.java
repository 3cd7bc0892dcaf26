/*
 * Shows a list of comments in a RecyclerView, one row per element. onCreateViewHolder inflates
 * item_comment, the holder looks up its three text views once, and onBindViewHolder fills them
 * from the comment at that position.
 */
package com.elsatia.baggobox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Binds each comment's author, date and text. The caller's list is kept by reference, so the
 * caller must call a notify method after changing it.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private List<Comment> comments;

    public CommentAdapter(List<Comment> comments) {
        this.comments = comments;
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the layout's size parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        // position comes from RecyclerView and stays below getItemCount, which reads the same
        // list.
        Comment comment = comments.get(position);
        holder.authorTv.setText(comment.getAuthor());
        holder.dateTv.setText(comment.getDate());
        holder.contentTv.setText(comment.getCommentText());
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView authorTv;
        TextView dateTv;
        TextView contentTv;

        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            // These lookups run once per inflated row, so binding a recycled row only sets text.
            authorTv = itemView.findViewById(R.id.comment_author_text);
            dateTv = itemView.findViewById(R.id.comment_date_text);
            contentTv = itemView.findViewById(R.id.comment_content_text);
        }
    }
}
