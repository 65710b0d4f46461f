package com.ralreno.core.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of a request, for the sign-in server. The key is the text's UTF-8 bytes
 * (16, 24 or 32 of them); the result is upper-case hex, so it goes into a form post as it is.
 */
public class AESEncrypt {

    public static String encrypt(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return MD5.bytes2hex(cipher.doFinal(content.getBytes("UTF-8"))).toUpperCase();
    }
}
