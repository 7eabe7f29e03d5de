package com.taltetro.tdhelper;

import java.io.Serializable;

/**
 * 会员详细信息，根据手机号查询得到
 */
public class MemberInfo implements Serializable {
    public long Id; //会员ID
    public String Code; //会员编号
    public String Name; //会员名称
    public String Phone;//	手机号码

    public String Email;//邮箱


    public String Sex = "";//性别
    /**
     * Held as text, so parse it before any arithmetic.
     */
    public String RemainAmt;//	储值余额

    public int RemainScore;//	剩余积分
    public long backId;//	退款id


    public String isSaving;//是否储值

    public String Status ="0";//会员状态
    public Boolean hasPwd = false;
	public String Birthday;//出生日期
    public int cardNum = 0;//联盟卡数量
	public int AccountScore;
    public double ExchangeScoreForPaying;//换金点积分
    public double ExchangeScoreWorthAmount;//换金点金额
    public boolean isPaidByScore = false;//true：积分支付，false：不是积分支付
    public String Memo = "";//会员信息备注
    /**
     * A fresh instance always has a category, never null.
     */
    public MemberCategory category =new MemberCategory();
}
