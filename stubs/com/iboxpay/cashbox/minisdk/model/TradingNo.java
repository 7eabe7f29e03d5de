/* Stand-in for the iBoxPay cashbox SDK (a payment terminal), which cannot be had here: a trade's numbers. */
package com.iboxpay.cashbox.minisdk.model;

public class TradingNo {
    private final String orderNo;
    private final String outTradeNo;

    public TradingNo(String orderNo, String outTradeNo) {
        this.orderNo = orderNo;
        this.outTradeNo = outTradeNo;
    }
}
