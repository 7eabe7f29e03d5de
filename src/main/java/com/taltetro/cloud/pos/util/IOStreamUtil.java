/*
 * Reads an InputStream to its end in memory and decodes the bytes as text.
 */
package com.taltetro.cloud.pos.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * IO流相关的工具函数
 *
 */
public class IOStreamUtil {

    public static String getTextFromStream(InputStream inputStream) {

        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        String data = null;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // Decoding uses the platform default charset. On an IOException the trace is printed
            // and null is returned, and inputStream is not closed here in either case.
            data = new String(bos.toByteArray());
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }


}
