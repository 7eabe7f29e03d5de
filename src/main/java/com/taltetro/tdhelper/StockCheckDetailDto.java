/*
 * Serializable request line for a stock check: item, unit, pack factor and counted quantities in
 * small and large units.
 */
package com.taltetro.tdhelper;

import java.io.Serializable;

/**
 * 盘点详情Dto，用于请求
 */
public class StockCheckDetailDto implements Serializable {
    public long Id;
    public long ItemId;
    public String ItemCode;
    public String ItemName;
    public String UnitName;
    /**
     * 计量单位数量
     */
    public double PackFactor;
    /**
     * 盘点数量
     */
    public double CheckQty;
    //大单位盘点数量
    public double LargeQty;
    /**
     * Starts as "Y" unless the caller sets it.
     */
    public String IsStock = "Y";
    //备注对于MT系统要传递盘点的单价
    public String Memo;
}
