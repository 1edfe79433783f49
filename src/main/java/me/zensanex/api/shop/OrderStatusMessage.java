/*
 * Parses an order status reply from JSON into a status enum plus balance, order id, text, duration
 * and multiplier; isSuccess is true only when the status string parses to SUCCESS.
 */
package me.zensanex.api.shop;

import java.io.Serializable;

import org.json.JSONObject;

public class OrderStatusMessage implements Serializable {

    public enum STATUS {

        ERROR, SUCCESS, UNKNOWN;

        public static STATUS fromString(String status) {
            // Null or blank input maps to UNKNOWN; otherwise matching ignores surrounding spaces
            // and case, so " success " gives SUCCESS, while "pending" lands in the catch and gives
            // UNKNOWN.
            if (status == null || status.trim().isEmpty()) {
                return UNKNOWN;
            }

            try {
                final STATUS result = STATUS.valueOf(status.trim().toUpperCase());
                return result;
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    private STATUS status;
    private String balance, orderId, text;
    private int duration;
    private int multiplier;

    public int getDuration() {
        return duration;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public OrderStatusMessage(JSONObject obj) {
        this.status = STATUS.fromString(obj.optString("status"));
        this.balance = obj.optString("balance");
        this.orderId = obj.optString("order_id");
        this.text = obj.optString("text");
        // Both ints default to 0 when absent or not numeric.
        this.duration = obj.optInt("duration");
        this.multiplier = obj.optInt("multiplier");
    }

    public String getText() {
        return text;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getBalance() {
        return balance;
    }

    public boolean isSuccess() {
        return status == STATUS.SUCCESS;
    }

}
