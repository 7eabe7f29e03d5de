package com.taltetro.tdhelper.model;

/**
 * Plain holder. Every field, including ids and status, is a String.
 */
public class User
{
    public String operatorid; // 当前操作员id
    public String code; // 编号
    public String name; // 姓名
    public String branchid; // 门店id
    public String paly; // 所属角色
    public String status; // 状态
}
