/* Stand-in for the calmetix print/scan demo SDK, which cannot be had here: the printer power switch. */
package com.calmetix.printdemo;

public class Open {
    public void openPrint() {
    }

    public void closePrint() {
    }
}
