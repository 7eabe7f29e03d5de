/*
 * Serializable display row for a recent bill; every field but returnNo is a string defaulting to
 * empty.
 */
package com.taltetro.tdhelper;

import java.io.Serializable;

/**
 * 最近交易单据的构造
 */

public class RecentBill implements Serializable {
    public String billNo = "";
    public String time = "";
    public String cashier = "";
    public String payInfo = "";
    public String payAmt = "";
    public String payNum = "";
    public int returnNo = 0;
}
