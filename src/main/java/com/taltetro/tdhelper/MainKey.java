/*
 * Serializable bean for one home-screen button: two name strings, a value and a status flag.
 */
package com.taltetro.tdhelper;

import java.io.Serializable;

/**
 * 主页button的bean类
 */

public class MainKey implements Serializable {
    public String sName = "";
    public String name = "";
    public String value = "";
    /**
     * "0"表示选择， "1"表示配置
     */
    public int status = 0;

}
