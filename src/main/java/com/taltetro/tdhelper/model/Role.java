package com.taltetro.tdhelper.model;

import java.io.Serializable;

/**
 * 角色实体类
 */
public class Role implements Serializable{

    public long id;    //角色内码
    public String code;//角色编码
    public String name;//角色名称
    /**
     * branch and roleStore are both described as the owning store but are set independently.
     */
    public String branch;//所属门店
    public String num;//员工数量
    public String roleStore;// 所属门店
    public String roleType; // 角色类型
    public Boolean check;
}
