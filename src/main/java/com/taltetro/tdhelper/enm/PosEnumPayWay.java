/*
 * Maps payment methods to the short string codes used to store them, with a case-insensitive
 * reverse lookup.
 */
package com.taltetro.tdhelper.enm;

/**
 * 支付方式
 */
public enum PosEnumPayWay {

    /// 现金
    Cash("CAS"),
    /// 银行卡
    BankCard("CRD"),
    /// 微信
    WxPay("WX"),
    /// 支付宝
    AliPay("ZFB"),
    /// 易联宝
    YiPay("EF"),
    /// 小找零
    SmallChange("ODD"),
    /// 储值卡
    ValueCard("SAV"),
    /// 积分抵现
    Score("SCO"),
    /// 会员卡(时间卡)
    Tmc("TMC"),
    /// 酷盈点
    KoolPay("SYT"),
    /// 盛星平台
    SxPay("SXP"),
    /**
     * These two share the SXP prefix with SxPay but are separate codes, so each must be looked up
     * by its full string.
     */
    SxPay_WX("SXP_WX"),
    SxPay_ALI("SXP_ALI"),
    /// 会员卡
    MemberCard("TMC"),
    /// 聆wallet
    LingWallet("LQB"),
    /// 优惠券
    DiscountCoupon("YHJ"),
    /// 微商城优惠券
    MicroMallDisCou("WSDYHQ"),
    ///互联网赠品券
    GiftCoupon("SHP");
    private final String value;

    PosEnumPayWay(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * null is rejected before the loop; otherwise the first constant in declaration order whose
     * code matches ignoring case wins, so "tmc" resolves to Tmc, not MemberCard, which carries the
     * same code.
     */
    public static PosEnumPayWay getEnum(String arg) {
        if (arg == null) {
            throw new IllegalArgumentException();
        }
        for (PosEnumPayWay v : values()) {
            if (arg.equalsIgnoreCase(v.getValue())) {
                return v;
            }
        }
        throw new IllegalArgumentException();
    }
}
