/*
 * Computes the MD5 digest of a byte array and turns it into text with bytesToString, inherited
 * from StringEncoder. If the platform lacks MD5, the error is logged and "" is returned.
 */
package com.alvetro.niuwa.common.util;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.xutils.codec.StringEncoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils extends StringEncoder {

    private static final String TAG = "v";

    public String generateMd5(byte[] bytes) {
        MessageDigest messageDigest;
        String md5 = "";
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            md5 = bytesToString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            JlglLog.logErrorWithThrowable(TAG, "MD5 Generate error.", e);
        }
        return md5;
    }
}
