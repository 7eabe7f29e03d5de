/*
 * RsaAlipayEncrypt builds an RSA public key from the stored parameter, encrypts the request text's
 * UTF-8 bytes in 117-byte chunks and joins the cipher blocks before one Base64 pass. A null
 * argument also gives "".
 */
package com.taltetro.cloud.pos.weixin;

import android.util.Base64;

import com.taltetro.tdhelper.SysParm;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 钱包请求数据的 RSA 加密：用系统参数 SxPayPublicKey（Base64 的 X.509 公钥）按 117 字节分段加密，
 * 结果 Base64。未设公钥时返回空串。
 */
public class LibUtil {

    public String RsaAlipayEncrypt(String data) {
        String key = SysParm.getSystem("SxPayPublicKey", "");
        if (key.length() == 0 || data == null) {
            return "";
        }
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] plain = data.getBytes("UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each chunk is encrypted on its own and appended in order: a 250-byte text becomes
            // blocks for 117, 117 and 16 bytes. Empty text skips the loop and yields "".
            for (int i = 0; i < plain.length; i += 117) {
                out.write(cipher.doFinal(plain, i, Math.min(117, plain.length - i)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
