/*
 * Maps discount and promotion kinds to int codes. Placeholder unusedN constants fill every gap, so
 * each integer from 0 through 81 has exactly one constant and each value equals its ordinal().
 */
package com.taltetro.tdhelper.model;

public enum  PosEnumDiscountType
{
    ///无
    None(0),
    /// 会员价
    MemberPrice(1),
    /// 改价
    ChangePriceOne(2),
    /// 单品折扣
    DiscountOne(3),
    /// 整单折扣
    DiscountBill(4),
    /// POS赠送
    PosPresent(5),
    /// 会员卡时间
    MemberCard(6),
    /// 会员生日
    MemberBirthdayDiscount(7),
    /// 优惠券
    YHJ(8),

    /**
     * These placeholders keep the sequence contiguous; removing or reordering one breaks the
     * value-equals-ordinal pattern, though getEnum itself matches by value.
     */
    unused9(9),
    unused10(10),
    unused11(11),
    unused12(12),
    unused13(13),
    unused14(14),
    unused15(15),
    unused16(16),
    unused17(17),
    unused18(18),
    unused19(19),

    /// 特价
    PromotionsSpecPrice(20),
    /// 捆绑价
    PromotionsQntySpecPrice(21),
    /// 条码特价
    PromotionsCostOverSpecPrice(22),
    /// M件等价
    PromotionsEvenPrice(23),
    /// 满减
    PromotionsConditionGroupPrice( 24),
    /// 自动赠品
    PromotionsAutoPresent( 25),

    unused26(26),
    unused27(27),
    unused28(28),
    unused29(29),
    unused30(30),
    unused31(31),
    unused32(32),
    unused33(33),
    unused34(34),
    unused35(35),
    unused36(36),
    unused37(37),
    unused38(38),
    unused39(39),

    /// 特价折扣
    PromotionsSpecDiscount(40),
    /// 捆绑折扣
    PromotionsQntySpecDiscount(41),
    /// 条码折扣
    PromotionsCostOverSpecDiscount(42),

    unused43(43),
    unused44(44),
    unused45(45),
    unused46(46),
    unused47(47),
    unused48(48),
    unused49(49),

    unused50(50),
    unused51(51),
    unused52(52),
    unused53(53),
    unused54(54),
    unused55(55),
    unused56(56),
    unused57(57),
    unused58(58),
    unused59(59),

    /// M件送N件
    PromotionsCostMSendN(60),
    /// M件减N件
    PromotionsCostMMinusN(61),
    /// M件加N件送一件
    PromotionsCostMAddNSendItem(62),
    /// 满M量送赠品
    PromotionsOverQntySendPresent(63),

    /// 满M量送优惠券
    PromotionsCostMSendNCoupon(64),

    /// 满M量打N折
    PromotionsOverMQutyMinusN (65),


    unused66(66),
    unused67(67),
    unused68(68),
    unused69(69),

    unused70(70),
    unused71(71),
    unused72(72),
    unused73(73),
    unused74(74),

    unused75(75),
    unused76(76),
    unused77(77),
    unused78(78),
    unused79(79),

    /// 第M件加X元，第N件加Y元
    PromotionsDiffQutyDiffDiscount (80),
    /**
     * The last constant, so 81 is the highest code getEnum accepts.
     */
    unused81(81),
    ;

    private int value;

    PosEnumDiscountType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear search by value; any number outside 0 to 81 throws IllegalArgumentException.
     */
    public static PosEnumDiscountType getEnum(int arg) {
        for (PosEnumDiscountType v : values()) {
            if (arg == v.getValue()) return v;
        }
        throw new IllegalArgumentException();
    }
}
