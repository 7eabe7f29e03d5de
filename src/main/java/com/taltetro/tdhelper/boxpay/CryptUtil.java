/*
 * Builds the signing text from a key-sorted TreeMap and returns its MD5 digest as lowercase hex,
 * or an empty string when hashing fails.
 */
package com.taltetro.tdhelper.boxpay;

import android.content.Context;

import com.iboxpay.cashbox.minisdk.model.Config;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 盒子支付交易签名（MD5）：金额、交易号、外部单号、备注与附加参数按键名排序拼成 k=v&amp;...，取 MD5
 * 小写十六进制。
 */
public class CryptUtil {

    public static String getDefaultSign(Config config, String amount, String tradeNo, String outTradeNo,
                                        String memo, Map<String, String> additional, Context context) {
        TreeMap<String, String> params = new TreeMap<>();
        if (additional != null) {
            params.putAll(additional);
        }
        // The four fixed fields are put after the additional ones, so each replaces an additional
        // entry with the same key.
        params.put("amount", amount);
        params.put("tradeNo", tradeNo);
        params.put("outTradeNo", outTradeNo);
        params.put("memo", memo);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Null and empty values are left out, key and all. Example: amount=100, tradeNo=T1,
            // outTradeNo=O1 and an empty memo give amount=100&outTradeNo=O1&tradeNo=T1, in
            // TreeMap's case-sensitive key order.
            if (e.getValue() != null && e.getValue().length() > 0) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        if (sb.length() > 0) {
            // Drops the trailing ampersand; when every value is empty the text stays empty.
            sb.setLength(sb.length() - 1);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 keeps a negative byte from being formatted as a sign-extended
                // value, so each byte gives exactly two hex digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
