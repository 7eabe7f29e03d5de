package com.taltetro.cloud.pos.util;

/**
 * 字节与十六进制字符串的转换
 */
public class StringByteUtils {

    /** bytes as upper-case hex, two digits each; "" for null or empty */
    public static String bytesToHexString(byte[] src) {
        StringBuilder sb = new StringBuilder();
        if (src == null || src.length <= 0)
            return "";
        for (byte b : src) {
            String hv = Integer.toHexString(b & 0xFF);
            if (hv.length() < 2)
                sb.append(0);
            sb.append(hv);
        }
        return sb.toString().toUpperCase();
    }

    /** hex text (two digits a byte) as bytes; null for null or empty text */
    public static byte[] hexStringToBytes2(String hexString) {
        if (hexString == null || hexString.equals(""))
            return null;
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            d[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }
        return d;
    }

    /** hex text with spaces or other separators dropped, as bytes */
    public static byte[] hexStringFotmat(String hexString) {
        if (hexString == null)
            return null;
        return hexStringToBytes2(hexString.replaceAll("[^0-9a-fA-F]", ""));
    }
}
