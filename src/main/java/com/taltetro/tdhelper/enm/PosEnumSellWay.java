/*
 * Maps sale types to int codes 0 to 5 and back.
 */
package com.taltetro.tdhelper.enm;

public enum PosEnumSellWay
{
    /// 销售
   SALE(0)
    ,
    /// 退销
    RETURN(1),
    ///	赠送
    GIFT(2),
    ///	充值
    RECHARGE(3),
    ///	储值退款
    SAVINGRETURN(4),
    ///	储值次卡
    TIMECARDSAVING(5);

    private final int value;

    PosEnumSellWay(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * Searches values() in order; any code outside 0 to 5 throws IllegalArgumentException.
     */
    public static PosEnumSellWay getEnum(int arg)
    {
        for (PosEnumSellWay v : values())
            if (arg == v.getValue()) return v;

        throw new IllegalArgumentException();
    }
}
