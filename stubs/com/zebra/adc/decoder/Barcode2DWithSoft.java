/* Stand-in for the soft-decoding 2D barcode scanner (a device), which can't be had here: only the members that the app calls. */
package com.zebra.adc.decoder;

public class Barcode2DWithSoft {
}
