/*
 * Holds one payment's display text; every field, money and quantity included, is a string
 * defaulting to empty.
 */
package com.taltetro.tdhelper;

/**
 * 支付情况
 */

public class PayDetail {
    public String operator = "";
    public String time = "";
    public String member = "";
    public String money = "";
    public String qty = "";
    public String detail = "";
}
