/*
 * Return-bill line held as strings: name, amount, code and quantity.
 */
package com.taltetro.tdhelper;

/**
 * 退货单明细
 */

public class ReturnItem {
    public String name = "";
    public String amt = "";
    public String code = "";
    public String num = "";
}
