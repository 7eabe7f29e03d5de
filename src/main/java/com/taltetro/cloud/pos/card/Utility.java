package com.taltetro.cloud.pos.card;

/**
 * 读卡用的十六进制工具。
 */
public final class Utility {

    private Utility() {
    }

    /**
     * "0A1b" gives {0x0A, 0x1B}; an odd length drops the last digit, null or "" gives an empty
     * array.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.length() == 0) {
            return new byte[0];
        }
        String hex = hexString.toUpperCase();
        int length = hex.length() / 2;
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            d[i] = (byte) (Character.digit(hex.charAt(2 * i), 16) << 4 | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return d;
    }
}
