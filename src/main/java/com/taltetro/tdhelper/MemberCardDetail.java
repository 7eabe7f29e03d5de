/*
 * One stored-value record of a member, with plain public fields whose strings start empty.
 */
package com.taltetro.tdhelper;

/**
 * 会员储值明细（充值/消费记录）
 */
public class MemberCardDetail implements Cloneable {
    public int id;
    public String name = "";
    public String time = "";
    public double remainMoney;
    public double consumeMoney;
    public String memo = "";
    public int type;

    /**
     * Copies every field through Object.clone. All fields are primitives or immutable Strings, so
     * the copy shares no changeable state.
     */
    public MemberCardDetail clone() {
        MemberCardDetail detail = null;
        try {
            detail = (MemberCardDetail) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return detail;
    }
}
