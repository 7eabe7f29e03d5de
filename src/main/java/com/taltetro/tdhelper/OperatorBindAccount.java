/*
 * Pair of strings giving an operator's bound account and its type.
 */
package com.taltetro.tdhelper;

public class OperatorBindAccount {
    /**
     * 类型
     */
    public String BindType = "";
    /**
     * 账号
     */
    public String BindAccount = "";

}
