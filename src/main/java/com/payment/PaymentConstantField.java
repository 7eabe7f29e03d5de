/*
 * Holds the string keys used to name payment values such as amount, result code, voucher numbers,
 * merchant and terminal identifiers, and host connection settings. Each constant is the literal
 * key text, so a value is only found when both sides use exactly this spelling and case.
 */
package com.payment;

public class PaymentConstantField {

    public static final String POSENTRYMODE = "posEntryMode";
    /**
     * Key texts mix case styles, such as "Entry_Mask", "QRCODE" and "amount", so copy the value as
     * written rather than deriving it from the constant's name.
     */
    public static final String ENTRYMASK = "Entry_Mask";
    public static final String AMOUNT = "amount";
    public static final String REASON = "reson";
    public static final String RET_CODE = "resultCode";
    public static final String STATUS = "status";
    public static final String ORG_VOUCHER_NO = "Org_voucher_No";
    public static final String VOUCHER_NO = "voucher_no";
    public static final String RECORDS = "records";
    public static final String MID = "mid";
    public static final String MERCHANTNAME = "merchantname";
    public static final String TID = "tid";
    public static final String PAYWAY = "payway";
    public static final String DISPLAYINFO = "displayinfo";
    public static final String OPERATOR = "operator";
    public static final String TRANSTYPE = "transType";
    public static final String TRANSACTIONDATETIME = "transactionDateAndTime";
    public static final String QRCODE = "QRCODE";
    public static final String AUTHCODE = "authCode";
    public static final String RRN = "rrn";
    public static final String ISSUER_RESPCODE = "issuerResponseCode";
    public static final String PAN = "pan";
    public static final String HOSTIP = "hostip";
    public static final String HOSTPORT = "hostport";
    public static final String TPDU = "tpdu";
    public static final String TMK = "tmk";
    public static final String TMKINDEX = "tmkindex";

}
