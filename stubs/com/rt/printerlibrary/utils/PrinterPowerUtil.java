/* Stand-in for the Rongta printer library (a device), which cannot be had here: the printer power switch. */
package com.rt.printerlibrary.utils;

import android.content.Context;

public class PrinterPowerUtil {
    public PrinterPowerUtil(Context context) {
    }

    public void setPrinterPower(boolean on) {
    }
}
