package com.taltetro.tdhelper;

/**
 *
 * 搜索单据的左右格式
 **/
public class SearchBillPayInfo {
    /**
     * 左侧支付方式信息
     */
    public String left = "";
    /**
     * 右侧支付方式价钱
     */
    public double right=0;
}
