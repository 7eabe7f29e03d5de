/*
 * Prepares product pictures for upload in two ways: a Bitmap is recompressed as JPEG and turned
 * into Base64 text, and a file on disk is read whole into a byte array.
 */
package com.taltetro.cloud.pos.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片转 Base64 / 字节，供上传商品图片
 */
public class UploadImage {

    /**
     * 按压缩倍数 num 降低 JPEG 质量后转 Base64 文本
     */
    public static String Bitmap2StrByBase64(Bitmap bit, int num) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality is 100 divided by num, with num below 1 treated as 1 and the result never under
        // 10: num 4 gives 25, num 0 gives 100, num 20 gives 5 and so 10.
        int quality = 100 / Math.max(num, 1);
        bit.compress(Bitmap.CompressFormat.JPEG, Math.max(quality, 10), bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * 读取文件的全部字节，读不到时返回空数组
     */
    public static byte[] getBytes(String filePath) {
        File file = new File(filePath);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If opening or reading fails, the exception is printed and whatever bytes were read
        // before it are returned; a file that cannot be opened gives an empty array.
        return bos.toByteArray();
    }
}
