package com.taltetro.tdhelper;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

/**
 * 操作员表
 */
@Table(name = "Operators")
public class Operator extends SugarRecord {

    public long OperatorId = 0;//操作员Id
    public long EmployeeId = 0;//员工Id
    public String Code = null;//操作员编码
    public String Name = null;//操作员名称
    public String Status = "Y";//状态，Y有效；N无效；D删除
    public String pwd = "";//密码，在UI里显示是没有用的。
    public String IsCashier = "Y";//是否为收银员，Y是收银员；N不是收银员
    public int PosGrant = 0;//用于判定售货员的职务
    /**
     * A short limit kept beside the double DiscountAmount; nothing here ties the two together.
     */
    public short DiscountLimit = 0;//折扣限额
    public double DiscountAmount = 0;//打折金额
}
