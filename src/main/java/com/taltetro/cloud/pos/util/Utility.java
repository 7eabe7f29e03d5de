package com.taltetro.cloud.pos.util;

/**
 * BCD 编码
 */
public class Utility {

    /** "12AB..." as packed BCD, two digits a byte; an odd length gets a leading 0 */
    public static byte[] Str2Bcd(String asc) {
        if (asc.length() % 2 != 0)
            asc = "0" + asc;
        byte[] bbt = new byte[asc.length() / 2];
        for (int p = 0; p < bbt.length; p++) {
            int hi = Character.digit(asc.charAt(2 * p), 16);
            int lo = Character.digit(asc.charAt(2 * p + 1), 16);
            bbt[p] = (byte) ((hi << 4) + lo);
        }
        return bbt;
    }
}
