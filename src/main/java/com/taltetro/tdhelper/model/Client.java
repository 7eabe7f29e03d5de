/*
 * Serializable record of a login client with public fields; check is a boxed Boolean and can be
 * null.
 */
package com.taltetro.tdhelper.model;

import java.io.Serializable;

/**
 * Function:后台登录类
 */
public class Client implements Serializable{
    public long id;
    public String code;
    public String name;
    public String guid;
    public long branchId;

    public String StoreName;
    public String memo;
    public int status;
    public Boolean check;
}
