/*
 * One points record of a member, with plain public fields whose strings start empty.
 */
package com.taltetro.tdhelper;

/**
 * 会员积分明细
 */
public class MemberScoreDetail implements Cloneable {
    public int id;
    public String name = "";
    public String time = "";
    public double useScore;
    public int type;
    public String memo = "";
    public double remainScore;

    /**
     * Copies all fields through Object.clone, which does not throw here because the class
     * implements Cloneable.
     */
    public MemberScoreDetail clone() {
        MemberScoreDetail detail = null;
        try {
            detail = (MemberScoreDetail) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return detail;
    }
}
