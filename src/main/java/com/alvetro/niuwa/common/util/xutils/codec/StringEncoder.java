package com.alvetro.niuwa.common.util.xutils.codec;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns text into a fixed-length hex name: encode gives the MD5 of the UTF-8 text, written by
 * bytesToString as lower-case hex (e.g. file names for saved pictures).
 */
public class StringEncoder {

    public String encode(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return bytesToString(md5.digest(text.getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    protected String bytesToString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
