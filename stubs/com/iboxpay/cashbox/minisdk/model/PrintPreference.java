/* Stand-in for the iBoxPay cashbox SDK (a payment terminal), which cannot be had here: the slip printing choice. */
package com.iboxpay.cashbox.minisdk.model;

public class PrintPreference {
    private int displaySaleSlip;

    public void setDisplayIBoxPaySaleSlip(int display) {
        this.displaySaleSlip = display;
    }
}
