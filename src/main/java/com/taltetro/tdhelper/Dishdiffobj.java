/*
 * One line of a stock-count difference: item code and id, name, system stock, unit cost, counted
 * quantity, memo and a stock-correction flag. Every field is public and also has a plain getter
 * and setter that read or write that same field, so both routes see one value. Serializable allows
 * the object to go through Java serialization.
 */
package com.taltetro.tdhelper;

import java.io.Serializable;

/*盘点差异明细*/
public class Dishdiffobj implements Serializable {
    public String ItemCode;//商品编码
    public long ItemId; //商品代码
    public String ItemName; //商品名称
    public double StockQty; //系统库存
    public double CostPrice; //成本单价
    public double CheckQty; //盘点数量
    public String Memo; //备注

    /**
     * A string rather than a boolean, and null until set.
     */
    public String IsChangeStock;//校正标记

    public String getItemCode() {
        return ItemCode;
    }

    public void setItemCode(String itemCode) {
        ItemCode = itemCode;
    }

    public long getItemId() {
        return ItemId;
    }

    public void setItemId(long itemId) {
        ItemId = itemId;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public double getStockQty() {
        return StockQty;
    }

    public void setStockQty(double stockQty) {
        StockQty = stockQty;
    }

    public double getCostPrice() {
        return CostPrice;
    }

    public void setCostPrice(double costPrice) {
        CostPrice = costPrice;
    }

    public double getCheckQty() {
        return CheckQty;
    }

    public void setCheckQty(double checkQty) {
        CheckQty = checkQty;
    }

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }

    public String getIsChangeStock() {
        return IsChangeStock;
    }

    public void setIsChangeStock(String isChangeStock) {
        IsChangeStock = isChangeStock;
    }
}
