/*
 * Loads the native "digest" library when the class initializes and exposes its getDigest method.
 * Beside it sit static helpers for Base64 decoding, string encoding, string joining, logging and
 * reading the current user's u and tok fields; getCheckSum derives a checksum from a Base64
 * digest.
 */
package com.alvetro.niuwa.logic.network;

import android.text.TextUtils;
import android.util.Base64;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.xutils.codec.StringEncoder;
import com.alvetro.niuwa.logic.login.UserManager;

import java.io.UnsupportedEncodingException;

public class Digest {

    static {
        System.loadLibrary("digest");
    }

    public native static String getDigest(String apiName);

    // 给出要返回的 checksum 序列
    public static String getCheckSum(String digest) {
        try {

            // Empty input, a failed decode, or decoded text shorter than 32 characters all give
            // null.
            if(TextUtils.isEmpty(digest)) return null;

            String base64Result = decode(digest);

            // 将实际的摘要结果的首尾各砍掉16个字符
            if(!TextUtils.isEmpty(base64Result) && base64Result.length() >= 32) {
                // Drops 16 characters from each end. For example, 40 decoded characters keep
                // characters 16 to 23, eight in all, and exactly 32 characters give an empty
                // string.
                String md5Result = base64Result.substring(16, base64Result.length() - 16);
                return md5Result;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String encode(String message) {
        StringEncoder encoder = new StringEncoder();

        String encode = encoder.encode(message);

        return encode;
    }

    private static String decode(String message) {
        try {

            if(TextUtils.isEmpty(message)) return null;

            return new String(Base64.decode(message, Base64.NO_WRAP), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getU() {
        // Both getters read the logged-in user's info without null checks, so UserManager must
        // already hold user data when they are called.
        return UserManager.getInstance().getUserInfo().data.u;
    }

    public static String getToken() {
        return UserManager.getInstance().getUserInfo().data.tok;
    }

    public static String connect(String str0, String str1) {
        return str0 + str1;
    }

    public static void log(String log) {
        JlglLog.logDebug("digest: %s", log);
    }

    public static String getStr(byte[] raw) {
        try {
            String text = new String(raw, "UTF-8");

            // Empty decoded text and an encoding failure both give "", never null.
            if(!TextUtils.isEmpty(text)) {
                return text;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

}
