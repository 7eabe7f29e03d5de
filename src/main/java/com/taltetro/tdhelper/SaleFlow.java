/*
 * Sugar ORM record in SaleFlows for one item line of a sale bill, placed by BillNo and RowNo. It
 * holds prices, quantity, amount, discount and salesman data. It also carries two backup sets of
 * discount type, price and amount beside the live ones, plus counters for returns.
 */
package com.taltetro.tdhelper;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.taltetro.tdhelper.model.PosEnumDiscountType;

/**
 * 最近交易单据的商品列表
 */
@Table(name = "SaleFlows")
public class SaleFlow extends SugarRecord {

    public long SaleFlowId = 0;
    public long TenantId = 0;
    public long BranchId = 0;
    /**
     * A bare int; the three meanings in its comment are not enforced here.
     */
    public int DataFlag = 0;    // 0 零售  1 提货  2 退货
    public String BillNo = "";
    public int RowNo = 0;

    /**
     * 商品id
     */
    public long ItemId = 0;
    /**
     * 商品条码
     */
    public String ItemCode = null;
    public String ColorSizeNo = null;
    public double OriginalPrice = 0;     //原价
    public double SalePrice = 0;        //交易价
    public double SaleQty = 0;
    /**
     * Stored as given; nothing here derives it from SalePrice and SaleQty, so callers keep these
     * in step themselves.
     */
    public double SaleMoney = 0;    //交易金额
    public PosEnumDiscountType DiscountType = PosEnumDiscountType.None;
    public long SalesmanId = 0;     //业务员
    public String SalesmanCode = "";
    public double SalesmanAmt = 0;

    public String ItemName = null;
    public String ImgUrl = "";
    public String ColorSizeName = null;//颜色尺码名称
    public String IsDiscount = null;
    public String isPromotion = "0";
    public double VipPrice = 0;
    public double MinPrice = 0;

    public String Specification = null;
    public String UnitName = null;
    public long CategoryId = 0;
    public long BrandId = 0;

    /**
     * Two snapshots of DiscountType, SalePrice and SaleMoney, each starting at None and 0. Nothing
     * here copies the live values into them.
     */
    public PosEnumDiscountType BakDiscountType = PosEnumDiscountType.None;
    public double BakSalePrice = 0;
    public double BakSaleMoney = 0;
    public PosEnumDiscountType BakDiscountType2 = PosEnumDiscountType.None;
    public double BakSalePrice2 = 0;
    public double BakSaleMoney2 = 0;

    //当前退货的数量
    public double CurrentReturnQty = 0;

    //退货单使用 已退货数量
    public double ReturnQty = 0;
    public String num = "";

    /**
     * 0为无折扣
     * 1百分比折扣
     * 2重新定价
     * 3为金额折扣
     */
    public String MeasureFlag;
    /**
     * 0为无折扣
     * 7为抹零折扣
     */
    public String DeductType;
    /**
     * 折扣的具体数值百分比类型的要除以100
     */
    public double DeductValue;
    public int number;
}
