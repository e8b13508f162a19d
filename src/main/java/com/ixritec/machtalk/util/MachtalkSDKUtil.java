package com.ixritec.machtalk.util;

/**
 * The SDK helpers the app uses directly.
 */
public class MachtalkSDKUtil {

    public static boolean isDigit(String str) {
        return Util.isDigit(str);
    }

    /**
     * @param bit 32 for the full hex digest, 16 for its middle part.
     */
    public static String md5(String plainText, int bit) {
        return Util.md5(plainText, bit);
    }
}
