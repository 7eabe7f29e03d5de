/* Stand-in for the iBoxPay cashbox SDK (a payment terminal), which cannot be had here: a signature picture. */
package com.iboxpay.cashbox.minisdk.model;

public class ParcelableBitmap {
}
