/*
 * Mutable bean for one line item sent when checking coupons: item and category ids, quantity, and
 * both original and current unit price, with unchecked setters.
 */
package com.taltetro.tdhelper.model;

public class DiscountCouUploadItem {
    //id
    private long ItemId;

    //分类id
    private long CategoryId;

    //数量
    private double Qty;

    //原单价
    private double OriginPrice;

    //价格
    private double Price;


    public long getItemId() {
        return ItemId;
    }

    public void setItemId(long itemId) {
        ItemId = itemId;
    }

    public long getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(long categoryId) {
        CategoryId = categoryId;
    }

    public double getQty() {
        return Qty;
    }

    public void setQty(double qty) {
        Qty = qty;
    }

    /**
     * OriginPrice and Price are stored separately, so a caller can send the undiscounted price
     * next to the price actually charged.
     */
    public double getOriginPrice() {
        return OriginPrice;
    }

    public void setOriginPrice(double originPrice) {
        OriginPrice = originPrice;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }
}
