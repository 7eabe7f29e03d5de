/* Stand-in for the R330 terminal's barcode scanner (a device; the type behind ApplicationExt.RzBarcodeScanner), which can't be had here: only the members that the app calls. */
package com.sr.scan.sdk;

public class BarcodeScanner {
}
