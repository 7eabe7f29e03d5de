/*
 * Mutable bean for one downloaded coupon: id, code, type id, name, amount, numeric type and type
 * code, each behind a plain getter and setter with no validation.
 */
package com.taltetro.tdhelper.model;

public class DiscountCouDownloadItem {
    //优惠券id
    private long CouponId;
    //优惠券号
    private String CouponCode;
    //优惠券类型Id
    private long CouponTypeId;
    //优惠券名称
    private String CouponName;
    //优惠券金额
    private double CouponAmount;
    //优惠券类型
    private int CouponType;
    //优惠券类型编码
    private String CouponTypeCode;

    public long getCouponId() {
        return CouponId;
    }

    public void setCouponId(long couponId) {
        CouponId = couponId;
    }

    public String getCouponCode() {
        return CouponCode;
    }

    public void setCouponCode(String couponCode) {
        CouponCode = couponCode;
    }

    public long getCouponTypeId() {
        return CouponTypeId;
    }

    public void setCouponTypeId(long couponTypeId) {
        CouponTypeId = couponTypeId;
    }

    public String getCouponName() {
        return CouponName;
    }

    public void setCouponName(String couponName) {
        CouponName = couponName;
    }

    /**
     * The amount is a double, so decimal money values carry binary floating-point rounding.
     */
    public double getCouponAmount() {
        return CouponAmount;
    }

    public void setCouponAmount(double couponAmount) {
        CouponAmount = couponAmount;
    }

    /**
     * The type appears three ways, as CouponTypeId, this numeric CouponType and the string
     * CouponTypeCode; nothing here keeps them consistent.
     */
    public int getCouponType() {
        return CouponType;
    }

    public void setCouponType(int couponType) {
        CouponType = couponType;
    }

    public String getCouponTypeCode() {
        return CouponTypeCode;
    }

    public void setCouponTypeCode(String couponTypeCode) {
        CouponTypeCode = couponTypeCode;
    }
}
