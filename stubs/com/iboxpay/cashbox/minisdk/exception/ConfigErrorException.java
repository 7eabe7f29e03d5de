/* Stand-in for the iBoxPay cashbox SDK (a payment terminal), which cannot be had here: the error a bad configuration raises. */
package com.iboxpay.cashbox.minisdk.exception;

public class ConfigErrorException extends Exception {
    public ConfigErrorException(String message) {
        super(message);
    }
}
