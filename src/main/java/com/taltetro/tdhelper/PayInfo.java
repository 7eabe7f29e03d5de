package com.taltetro.tdhelper;

/**
 * 支付卡的左右信息
 */

public class PayInfo {
    /**
     * 左侧支付卡信息
     */
    public String left = "";
    /**
     * 右侧确认收款
     */
    public String right = "";
}
