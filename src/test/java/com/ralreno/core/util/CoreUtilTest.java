package com.ralreno.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilTest {

    @Test
    public void stringUtilsNullRules() {
        assertTrue(StringUtils.isNull(null));
        assertTrue(StringUtils.isNull(""));
        assertFalse(StringUtils.isNull(" "));
        assertEquals("", StringUtils.repNull(null));
        assertEquals("x", StringUtils.repNull("x"));
        assertEquals(0, StringUtils.length(null));
        assertNull(StringUtils.timePhoneNumWithNN(null));
        assertEquals("13812345678", StringUtils.timePhoneNumWithNN("+86 138-1234 5678"));
        assertEquals("ab", StringUtils.checkXmlChar("a\u0001b"));
        assertTrue(StringUtils.isPublicAccount("pa_news"));
        assertFalse(StringUtils.isPublicAccount("+8613812345678"));
        assertEquals("#", StringUtils.getAlpha("1abc"));
        assertEquals("Z", StringUtils.getAlpha("zhang"));
    }

    @Test
    public void dateUtilFormats() throws Exception {
        assertTrue(DateUtil.getDateTimeString().matches("\\d{14}"));
        String full = DateUtil.getFullDateTimeString("-", ":");
        assertTrue(full, full.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        long age = System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(full).getTime();
        assertTrue(age >= 0 && age < 5000);
        assertTrue(DateUtil.getFullDateTimeString("/", ".").matches("\\d{4}/\\d{2}/\\d{2} \\d{2}\\.\\d{2}\\.\\d{2}"));
    }

    @Test
    public void aesEncryptsTheSignRequestAsHexThatDecryptsBack() throws Exception {
        String key = "0123456789abcdef";
        // the same bytes as: printf '{"a":1}' | openssl enc -aes-128-ecb -K <hex of key>
        assertEquals("E01BB6C8E8A431461F164868744B2FEF", AESEncrypt.encrypt("{\"a\":1}", key));

        String json = "{\"corpID\":\"c1\",\"notesID\":\"13812345678\",\"IP\":\"10.0.0.2\"}";
        String hex = AESEncrypt.encrypt(json, key);
        assertTrue(hex.matches("[0-9A-F]+"));
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        assertEquals(json, new String(c.doFinal(bytes), "UTF-8"));
        try {
            AESEncrypt.encrypt(json, "short"); // sign() turns this into status "1"
            fail();
        } catch (Exception expected) {
        }
    }
}
