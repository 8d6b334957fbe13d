/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or "" for null or empty input
 * or when no MD5 provider exists.
 */
package com.ralbetra.burylib.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static String md5(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text hashes as encoded by
            // that charset.
            byte[] s = m.digest(str.getBytes());
            String ss = "";
            for (byte b : s) {
                String t = Integer.toHexString(0xFF & b);
                // Keeps every byte at two digits: byte 0x0A gives "a", padded to "0a".
                if (t.length() == 1) {
                    t = "0" + t;
                }
                ss += t;
            }
            return ss;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
