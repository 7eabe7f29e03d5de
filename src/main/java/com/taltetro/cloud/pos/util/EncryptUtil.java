package com.taltetro.cloud.pos.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 加密工具: MD5 摘要与 DES 加密
 */
public class EncryptUtil {

    /** MD5 of the UTF-8 text as lower-case hex; null on failure */
    public static String encryptMd5(String src) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(src.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b & 0xFF));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** DES (ECB, PKCS5 padding) of data under the key's first 8 bytes; null on failure */
    public static byte[] desCrypto(byte[] data, String password) {
        try {
            DESKeySpec desKey = new DESKeySpec(password.getBytes());
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(desKey);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
