/*
 * Sugar ORM record in MemberCategories holding a category's code, name, discount scheme, rate and
 * points flag.
 */
package com.taltetro.tdhelper;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.io.Serializable;

/**
 * 会员类型
 */
@Table(name = "MemberCategories")
public class MemberCategory  extends SugarRecord implements Serializable {
    public long CategoryId = 0;//会员类型ID
    public String Code = null;//会员类型编号
    public String Name = null;//会员类型名称
    public String Scheme = "N";//N为累计折扣，Y为组合折扣
    /**
     * Starts at 100, meaning no discount until a stored rate replaces it.
     */
    public short DiscountRate = 100;//折率，60即6折
    public String IsCountScore = "N";//计积分标志N否 Y是
}
