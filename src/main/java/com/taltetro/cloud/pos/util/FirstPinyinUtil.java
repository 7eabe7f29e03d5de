/*
 * Builds a code string from text by mapping each Chinese character through its GB2312 bytes to a
 * section number and finding that number's range in SEC_POS. Those ranges line up one to one with
 * LETTERS. ASCII letters and digits are kept, in upper case.
 */
package com.taltetro.cloud.pos.util;

import java.nio.charset.Charset;

/**
 * 汉字拼音首字母（助记码），按 GB2312 一级汉字的区位码分段取首字母
 */
public class FirstPinyinUtil {

    // 各首字母在 GB2312 区位码中的起点，最后一项为一级汉字的终点
    private static final int[] SEC_POS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
            3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

    /**
     * 每个汉字取拼音首字母，字母数字原样（大写），其余字符略去
     */
    public static String getAllFirstLetter(String str) {
        if (str == null || str.trim().length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Characters below 128 never reach the GB2312 lookup, and spaces and punctuation among
            // them are dropped.
            if (c < 128) {
                if (Character.isLetterOrDigit(c)) {
                    sb.append(Character.toUpperCase(c));
                }
                continue;
            }
            char l = firstLetter(c);
            if (l != 0) {
                sb.append(l);
            }
        }
        return sb.toString();
    }

    private static char firstLetter(char c) {
        byte[] b = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        if (b.length < 2) {
            return 0;
        }
        // Subtracting 160 from each byte gives zone and position; for example, bytes 0xB0 and 0xA1
        // give (176-160)*100 + (161-160) = 1601, the first entry of SEC_POS.
        int code = ((b[0] & 0xff) - 160) * 100 + ((b[1] & 0xff) - 160);
        // Codes outside the table yield 0, which the caller skips; so does any character that does
        // not encode to two bytes.
        if (code < SEC_POS[0] || code >= SEC_POS[SEC_POS.length - 1]) {
            return 0;
        }
        // There are 23 letters and 24 bounds, so SEC_POS[i + 1] stays in range.
        for (int i = 0; i < LETTERS.length; i++) {
            if (code >= SEC_POS[i] && code < SEC_POS[i + 1]) {
                return LETTERS[i];
            }
        }
        return 0;
    }
}
