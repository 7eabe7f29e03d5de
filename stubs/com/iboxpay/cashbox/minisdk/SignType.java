/* Stand-in for the iBoxPay cashbox SDK (a payment terminal), which cannot be had here: the signature kinds. */
package com.iboxpay.cashbox.minisdk;

public enum SignType {
    TYPE_MD5
}
