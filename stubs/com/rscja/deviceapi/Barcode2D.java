/* Stand-in for Chainway's 2D barcode scanner (a device), which can't be had here: only the members that the app calls. */
package com.rscja.deviceapi;

public class Barcode2D {
}
