/*
 * Holds one withdrawal request as it is sent to and read from the server. Gson maps its fields by
 * the SerializedName keys, and only status can change after construction.
 */
package com.elsatia.baggobox;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one withdrawal request; the SerializedName keys match the server JSON.
 */
public class WithdrawalRequest implements Serializable {
    @SerializedName("request_id")
    private String requestId;
    /**
     * ApiClient.paramsOf sends this as text with a decimal point, e.g. 1500 as 1500.0.
     */
    @SerializedName("amount")
    private double amount;
    @SerializedName("payment_method")
    private String paymentMethod;
    @SerializedName("account_number")
    private String accountNumber;
    /**
     * The Java name differs from its key: Gson reads and writes this field as request_timestamp.
     */
    @SerializedName("request_timestamp")
    private long timestamp;
    @SerializedName("status")
    private String status;

    public WithdrawalRequest(String requestId, double amount, String paymentMethod, String accountNumber, long timestamp, String status) {
        this.requestId = requestId;
        this.amount = amount;
        this.paymentMethod = paymentMethod;
        this.accountNumber = accountNumber;
        this.timestamp = timestamp;
        this.status = status;
    }

    public String getRequestId() {
        return requestId;
    }

    public double getAmount() {
        return amount;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The only setter; every other field is fixed at construction.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
