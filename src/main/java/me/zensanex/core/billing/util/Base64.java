package me.zensanex.core.billing.util;

/**
 * Base64 for the billing helpers. Its one caller decodes a key the code keeps hidden; this build
 * decodes no hidden key, so decode always fails and the key stays unusable (billing stays off).
 */
public class Base64 {

    public static byte[] decode(byte[] source) throws Base64DecoderException {
        throw new Base64DecoderException("Decoding is not part of this build");
    }
}
