/*
 * Sugar ORM record in StockQtyItem for one item's stock quantity result, with code, name, unit,
 * Qty and a time string.
 */
package com.taltetro.tdhelper;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.io.Serializable;

/**
 * 库存数量查询（商品）
 */
@Table(name = "StockQtyItem")
public class StockQtyItem extends SugarRecord implements Serializable {
    public long MId;
    public long SQId;
    public String ItemCode = "";
    public String ItemName = "";
    public String UnitName = "";
    public double Qty = 0;
    public String DateTime;
}
