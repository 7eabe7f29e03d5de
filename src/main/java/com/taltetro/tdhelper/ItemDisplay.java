/*
 * Holds one item as shown in lists: identifiers, prices, unit, stock quantity and status, all as
 * public fields read and written directly. Identity is the item code alone: equals and hashCode
 * both look only at ItemCode. So two rows with the same code but a different ItemId or price count
 * as one item in a HashSet or in List.contains.
 */
package com.taltetro.tdhelper;

/**
 * 商品显示专用
 */

public class ItemDisplay {
    public long ItemId;//商品ID
    public String ItemCode;//商品编码
    public String ItemName;//商品名称
    public double PurcPrice = 0;//进货价
    public double SalePrice = 0;//零售价

    /**
     * 会员价
     */
    public double VipPrice = 0;

    public String Specification;//商品规格
    public long UnitId;//单位ID
    public String UnitName;//单位名称
    /**
     * Starts at 1 rather than 0, so multiplying by it before it is set leaves a value unchanged.
     */
    public double PackFactor = 1;//单位包含数量
    public String Mnemonic;//助记码
    public boolean isSelected = false;

    /**
     * 库存数量
     */
    public double StockQty =0;
    /**
     * 销售金额
     */
    public double saleMoney =0;
    /**
     * 是否管库存
     */
    public String IsStock="Y";

    /**
     * 商品状态 ，上架 or 下架
     */
    public EnumItemStatus Status= EnumItemStatus.NORMAL;

    public String ShortName;
    /**
     * 商品条码
     */
    public String ItemBarcode="";
    @Override
    public String toString() {
        // Only some of the fields go into the text. Status.name() needs Status to be non-null; it
        // defaults to NORMAL.
        String log = "ItemId:" + ItemId +
                " ItemCode:" + ItemCode +
                " ItemName:" + ItemName +
                " Specification:" + Specification +
                " UnitId:" + UnitId +
                " UnitName:" + UnitName +
                " PurcPrice:" + PurcPrice +
                " SalePrice:" + SalePrice +
                " PackFactor:" + PackFactor +
                " IsStock:" + IsStock +
                " Status:" + Status.name() +
                " Mnemonic:" + Mnemonic
                ;
        return log;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof ItemDisplay) {
            ItemDisplay data = (ItemDisplay) obj;
            // Requires this.ItemCode to be non-null. The argument's code may be null, which just
            // gives false.
            if (this.ItemCode.equals(data.ItemCode)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // A null code hashes to 0. This stays in step with equals, which only matches equal codes.
        return ItemCode == null ? 0 : ItemCode.hashCode();
    }
}
