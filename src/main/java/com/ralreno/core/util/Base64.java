package com.ralreno.core.util;

/**
 * Base64 of the server's JSON fields (pictures): encoded on one line, decoded whatever the line breaks.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /** A missing field (null) decodes to no bytes. */
    public static byte[] decode(String str) {
        return str == null ? new byte[0] : android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
