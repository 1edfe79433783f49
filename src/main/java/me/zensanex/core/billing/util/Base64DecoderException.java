package me.zensanex.core.billing.util;

/**
 * Thrown by Base64.decode when its input cannot be decoded.
 */
public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }
}
