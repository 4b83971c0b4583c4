/*
 * Encrypts a string with AES and returns the ciphertext as uppercase hexadecimal. padKey first
 * forces the key string to exactly 16 characters, and its UTF-8 bytes become the AES key. The
 * input is UTF-8 encoded and encrypted in ECB mode with PKCS5 padding. Checked crypto or encoding
 * failures are logged through AppLog and yield null.
 */
package com.obnoro.kangxi.framework.util.crypto;

import com.obnoro.kangxi.framework.util.AppLog;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

    /**
     * 得到16个字符的key
     */
    private static String padKey(String key) {
        // A null or empty key takes the placeholder. A shorter key is padded from the
        // placeholder's start, so a 10-character key gains its first 6 characters. A longer key is
        // cut to 16.
        if (key == null || "".equals(key)) {
            key = "AES_KEY_PLACEHOLDER";
        } else if (key.length() < 16) {
            key += "AES_KEY_PLACEHOLDER".substring(0, 16 - key.length());
        }
        return key.substring(0, 16);
    }

    /**
     * 加密
     */
    public static String encrypt(String input, String key) {
        try {
            // Length is counted in chars, so non-ASCII characters make the UTF-8 key longer than
            // 16 bytes; AES accepts only 16, 24 or 32 bytes, and other lengths end in
            // InvalidKeyException and null.
            Key aesKey = new SecretKeySpec(padKey(key).getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // A null input throws NullPointerException here, which the catch below does not
            // handle.
            byte[] inputBytes = input.getBytes("UTF8");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);
            return toHex(cipher.doFinal(inputBytes));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                IllegalBlockSizeException | UnsupportedEncodingException |
                BadPaddingException e) {
            AppLog.error("AES", e);

        }
        return null;
    }

    /**
     * Masks each byte with 0xff so negative bytes map to 0–255, then left-pads single digits: byte
     * -1 gives "ff" and then "FF", and byte 10 gives "a" and then "0A".
     */
    public static String toHex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            String plainText = Integer.toHexString(0xff & b[i]);
            if (plainText.length() == 1)
                plainText = "0" + plainText;
            sb.append(plainText.toUpperCase());
        }
        return sb.toString();
    }
}
