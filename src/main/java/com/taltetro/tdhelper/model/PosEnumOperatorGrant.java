package com.taltetro.tdhelper.model;

/**
 * 收银员权限
 */
public enum PosEnumOperatorGrant
{
    /// 无
    NONE(0),
    /// 改价
    ChangePrice(1),
    /// 单品折扣
    DiscountOne(2),
    /// 整单折扣
    DiscountBill(4),
    /// 查询小票
    QueryBill(8),
    /// 整单退货
    ReturnByBill(16),
    /// 单品退货
    ReturnItem(32),
    /// 重新打印
    PrintBillAgain(64),
    /// 开钱箱
    OpenCashBox(128),
    /// 会员注册
    MemberRegister(256),
    /// 收银员报表
    CashierReport(512),
    /// 库存查询
    ItemStockQuery(1024),
    /// POS设置
    PosSetting(2048),
    /// 充值赠送
    ForFree(8192),
    /// 充值
    recharge(4096),
    /// 积分加减
    ScoreAddOrSub(16384),
    /// 库存查询，包括所有分店
    OtherBranchStockQuery(32768);

    /**
     * Each value is a single bit, so grants combine into a mask. For example, 1|4 = 5 grants price
     * change and whole-bill discount. Declaration order is not bit order: recharge 4096 follows
     * ForFree 8192.
     */
    private final int value;

    PosEnumOperatorGrant(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

}
