/*
 * Serializable line of a stock check that sets system stock beside the counted quantity in small
 * and large units, plus cost, sale price and difference values.
 */
package com.taltetro.tdhelper;

import java.io.Serializable;

/**
 * 盘点详情
 */
public class StockCheckDetail implements Serializable {
    public long Id;
    public long ItemId;
    public String ItemCode;
    public String ItemName;
    public String UnitName;
    /**
     * 计量单位数量
     */
    public double PackFactor;
    //系统库存
    public double StockQty;        //小单位
    /**
     * 期末成本单价
     */
    public double CostPrice;
    /**
     * 最后售价
     */
    public double SalePrice;
    /**
     * 盘点数量
     */
    public double CheckQty;    //小单位
    /**
     * 盘点数量
     */
    public double LargeQty;//大单位盘点数量
    /**
     * 账面差异数量
     */
    public double DiffQty;        //小单位
    /**
     * Stored as given; nothing here computes it from DiffQty and SalePrice.
     */
    public double DiffAmtSale;//盈亏差额（售价）
    public int RowNo;
    public String IsStock;
    public String ItemType = "";
}
