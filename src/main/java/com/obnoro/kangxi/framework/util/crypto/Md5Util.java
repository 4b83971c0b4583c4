/*
 * Computes MD5 hashes of strings as lowercase hex text: md5 encodes the string as UTF-8, digests
 * it with one lazily created digest held in a static field, and passes the bytes to toHex.
 */
package com.obnoro.kangxi.framework.util.crypto;

import android.text.TextUtils;

import com.obnoro.kangxi.framework.util.AppLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    private static MessageDigest md5Digest, cachedDigest;

    /**
     * Null or empty input is returned unchanged rather than hashed.
     */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return string;
        }
        byte[] md5Bytes;
        try {
            if (md5Digest == null) {
                md5Digest = MessageDigest.getInstance("MD5");
            }
            // The digest object is reused across calls, so reset clears any state left from an
            // earlier use.
            md5Digest.reset();
            md5Digest.update(string.getBytes("UTF8"));
            md5Bytes = md5Digest.digest();
        } catch (NoSuchAlgorithmException e) {
            AppLog.error("AES", e);
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            AppLog.error("AES", e);
            throw new RuntimeException(e);
        }

        return toHex(md5Bytes);
    }

    public static final String toHex(byte buffer[]) {
        if (buffer == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++) {
            // Masking with 255 turns a signed byte into 0 to 255, so -1 becomes 255 and prints
            // "ff"; values below 16 get a leading zero, so 10 prints "0a".
            if ((buffer[i] & 255) < 16)
                sb.append("0");
            sb.append(Long.toString(buffer[i] & 255, 16));
        }
        return sb.toString();
    }
}
