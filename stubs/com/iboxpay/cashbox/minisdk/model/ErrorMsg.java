/* Stand-in for the iBoxPay cashbox SDK (a payment terminal), which cannot be had here: an error report. */
package com.iboxpay.cashbox.minisdk.model;

public class ErrorMsg {
    /** The report of a missing cashbox. */
    public static final ErrorMsg NO_CASHBOX = new ErrorMsg("-1", "未连接收银盒");

    private final String errorCode;
    private final String errorMsg;

    public ErrorMsg(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
