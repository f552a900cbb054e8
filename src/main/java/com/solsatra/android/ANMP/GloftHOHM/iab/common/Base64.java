package com.solsatra.android.ANMP.GloftHOHM.iab.common;

import com.solsatra.android.ANMP.GloftHOHM.iab.BillingException;

/**
 * Standard Base64 without line breaks; the decoders skip whitespace and throw BillingException
 * on any other bad input.
 */
public class Base64 {
    /**
     * Padded output with no line breaks.
     */
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String data) throws BillingException {
        if (data == null) {
            throw new BillingException(-1, "null Base64 input");
        }
        return decode(data.getBytes());
    }

    public static byte[] decode(byte[] data) throws BillingException {
        try {
            // Whitespace is stripped first because java.util's basic decoder rejects line breaks.
            // Any other bad character becomes a BillingException.
            return java.util.Base64.getDecoder().decode(new String(data).replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new BillingException(-1, "bad Base64 input", e);
        }
    }
}
