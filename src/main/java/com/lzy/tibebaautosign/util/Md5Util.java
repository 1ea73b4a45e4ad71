/*
 * Produces the uppercase hex MD5 strings used as request sign values.
 */
package com.lzy.tibebaautosign.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * Hashes the bytes in the platform default charset and returns 32 uppercase hex characters.
     * Returns "" if MD5 is unavailable.
     */
    public static String md5(String str) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes());

            StringBuffer codeBuffer = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 255 maps the signed byte to 0–255, so -1 becomes "ff" rather than
                // "ffffffff". Single digits get a leading zero: 0x0a gives "0a", then "0A" after
                // uppercasing.
                int num = digest[i] & 255;
                String hexNum = Integer.toHexString(num);
                if (hexNum.length() == 1) {
                    codeBuffer.append(0).append(hexNum);
                } else {
                    codeBuffer.append(hexNum);
                }
            }

            result = codeBuffer.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
