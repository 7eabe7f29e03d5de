package com.taltetro.tdhelper.enm;

/**
 * Codes are grouped by tens per category and have gaps, for example 3.
 */
public enum OverViewSearchType
{
    /// 销售金额
    SaleAmount(0),
    /// 销售笔数
    SaleCount(1),
    /// 商品件数
    SaleQty(2),
    /// 退货金额
    ReturnAmount(4),
    /// 退销笔数
    ReturnCount(5),
    /// 储值金额
    SavingAmount(10),
    /// 储值笔数
    SavingCount(11),
    /// 充值金额
    TurnoverAmount(20),
    /// 充值笔数
    TurnoverCount(21),
    /// 会员总数
    TotalMemberCount(30),
    /// 新增会员数
    AddMemberCount(31),
    /// 成本金额
    StockCostAmount(40),
    /// 售价金额
    StockSaleAmount(41),
    /// 库存件数
    StockQty(42),
    /// 进货金额
    PurchaseAmount(50),
    /// 进货件数
    PurchaseQty(51),
    /// 商品销售额
    PromotionSaleAmount(60),
    /// 商品销售量
    PromotionSaleQty(61),
    /// 毛利
    Profit(70),
    /// 毛利率
    Margin(71),
    /// 提成
    Conmisiion(80),
    /// 提成（排行榜）
    ConmisiionRank(81);

    /**
     * Send this code, not ordinal(). For example, ReturnAmount has ordinal 3 but value 4.
     */
    public final int value;

    OverViewSearchType(int value) {

        this.value = value;
    }
}
