package com.taltetro.tdhelper;

import java.io.Serializable;

/**
 * 会员
 */
public class Member implements Serializable {
    public long MemberId = 0;//会员ID
    public String MemberCode = null;//会员卡号
    public String MemberName = null;//会员名称
    public String Birthday = "";//出生日期
    public int AccountScore = 0;//会员积分
    public double ExchangeScoreForPaying = 0;//换金点积分
    public double ExchangeScoreWorthAmount = 0;//换金点金额
    public long MemberCategoryId = 0;//会员类型ID
    public String CategoryCode = null;//会员类型编码
    public String CategoryName = null;//会员类型名称
    public String Scheme = "N";//折扣方案
    /**
     * Starts at 0 here, while MemberCategory starts its DiscountRate at 100.
     */
    public short DiscountRate = 0;//折扣率
    public String IsCountScore = "N";//是否计积分
    /**
     * Kept apart from AccountScore; nothing here keeps the two in step.
     */
    public int remainScore;
    public String remainValue;
    public String Sex;//性别
    /**
     * A boxed Boolean that can be set to null; unboxing a null value throws.
     */
    public Boolean hasPwd = false;//是否有密码
    public String isSaving = "";//是否储值
    public String Status = "0";//会员状态
    public String phone;//电话
    public int cardNum = 0;//联盟卡数量
    public boolean isPaidByScore = false;//true：积分支付，false：不是积分支付

}
