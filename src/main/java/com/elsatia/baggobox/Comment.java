/*
 * Holds one comment as a Gson-mapped, Serializable value. The JSON keys user_name, comment_date,
 * comment_text and comment_timestamp fill the author, date, text and timestamp fields.
 */
package com.elsatia.baggobox;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Comment implements Serializable {
    @SerializedName("user_name")
    private String author;

    @SerializedName("comment_date")
    private String date;

    @SerializedName("comment_text")
    private String commentText;

    /**
     * The string date and this numeric timestamp are independent, and setting one does not update
     * the other. When the key is missing, Gson leaves this at 0.
     */
    @SerializedName("comment_timestamp")
    private long timestamp;

    // No-arg constructor for Gson
    public Comment() {
    }

    // Constructor with all fields
    public Comment(String author, String date, String commentText, long timestamp) {
        this.author = author;
        this.date = date;
        this.commentText = commentText;
        this.timestamp = timestamp;
    }

    // Getters
    public String getAuthor() {
        return author;
    }

    public String getDate() {
        return date;
    }

    public String getCommentText() {
        return commentText;
    }

    public long getTimestamp() {
        return timestamp;
    }

    // Setters
    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
