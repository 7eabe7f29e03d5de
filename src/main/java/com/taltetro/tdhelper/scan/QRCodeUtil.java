/*
 * Encodes a string as a QR code with ZXing, paints its module matrix into an ARGB bitmap, centres
 * an optional scaled logo on it and writes the result as a JPEG file. Any exception is printed and
 * turned into a false result instead of being thrown.
 */
package com.taltetro.tdhelper.scan;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class QRCodeUtil {

    /**
     * Writes content as a widthPix x heightPix QR code (a logo, if given, in its middle) to
     * filePath as JPEG. Returns whether the file was written.
     */
    public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logoBm, String filePath) {
        try {
            // Null or empty content is refused before ZXing is called, so no file is created for
            // it.
            if (content == null || "".equals(content))
                return false;
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H is the highest correction level ZXing offers, which gives the most
            // redundancy for the area the logo covers.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // The quiet zone is 2 modules wide on each side, inside the requested pixel size.
            hints.put(EncodeHintType.MARGIN, 2);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    // Pixels are stored row by row, so (x, y) lands at y * widthPix + x; for
                    // example, (3, 1) in a 200-wide code goes to index 203. Set modules become
                    // opaque black and the others opaque white.
                    pixels[y * widthPix + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if (logoBm != null) {
                int logoW = widthPix / 5;
                // The logo is one fifth of the code's width and keeps its aspect ratio: a 300-wide
                // code and a 100x50 logo give a 60x30 logo.
                Bitmap logo = Bitmap.createScaledBitmap(logoBm, logoW, logoW * logoBm.getHeight() / logoBm.getWidth(), true);
                // The logo is centred by halving the space left over, so (300 - 60) / 2 puts it
                // 120 px from the left.
                new Canvas(bitmap).drawBitmap(logo, (widthPix - logo.getWidth()) / 2f, (heightPix - logo.getHeight()) / 2f, null);
            }
            FileOutputStream out = new FileOutputStream(filePath);
            // The flag that compress returns at maximum quality becomes the method's result.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
