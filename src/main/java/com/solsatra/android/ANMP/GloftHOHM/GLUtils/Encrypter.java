package com.solsatra.android.ANMP.GloftHOHM.GLUtils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Symmetric String encoding for values the game stores or sends (shared values, credentials,
 * tracking queries): each byte is mixed with a rolling key, then Base64 encoded without wraps in
 * the URL-safe alphabet, so the value survives a URL query unchanged. decrypt(crypt(s)) gives s
 * back.
 */
public class Encrypter {
    private static final byte[] KEY = "GloftHOHM".getBytes(Charset.forName("UTF-8"));

    public static String crypt(String text) {
        return Base64.encodeToString(mix(text.getBytes(Charset.forName("UTF-8"))), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String decrypt(String text) {
        // The input must use the URL-safe alphabet; text Base64 cannot decode throws
        // IllegalArgumentException.
        return new String(mix(Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP)), Charset.forName("UTF-8"));
    }

    private static byte[] mix(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // XOR is its own inverse, so the same mix both encodes and decodes. i * 31 keeps only
            // its low byte: for i = 9, 279 becomes 23.
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length] ^ (i * 31));
        }
        return out;
    }
}
