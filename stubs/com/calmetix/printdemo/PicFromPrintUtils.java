/* Stand-in for the calmetix print/scan demo SDK, which cannot be had here: its bitmap-to-printer writer; the picture is dropped. */
package com.calmetix.printdemo;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

public class PicFromPrintUtils {
    public static void writeBit(Bitmap bitmap, OutputStream out) throws IOException {
    }
}
