/*
 * Adds the Sign string to the id, code and name inherited from Obj.
 */
package com.taltetro.tdhelper;

/**
 * 盘点人筛选项，Sign 区分类型（"1"、"2"）
 */
public class InventoryMan extends Obj {
    public String Sign;

    public String getSign() {
        return Sign;
    }

    public void setSign(String sign) {
        Sign = sign;
    }
}
