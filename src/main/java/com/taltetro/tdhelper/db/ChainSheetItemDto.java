package com.taltetro.tdhelper.db;

import java.io.Serializable;

/*
 * 要货商品的价格和库存（queryitem 返回的 Items 行）
 */
public class ChainSheetItemDto implements Serializable {
    public double Price;//配送价格
    public double StockQty;//库存
}
