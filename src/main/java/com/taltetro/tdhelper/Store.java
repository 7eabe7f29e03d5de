/*
 * Plain holder of a store's name, time, branch id and check flag.
 */
package com.taltetro.tdhelper;

public class Store {
    public String name,time;
    public Boolean isCheck;
    public String branchId;
}
