/*
 * Serializable redeemable red packet; isChoose marks selection and starts false.
 */
package com.taltetro.tdhelper;

import java.io.Serializable;

/**
 * 积分能兑换的红包的详细信息
 */
public class RedBag implements Serializable {
    public String id;
    public String name;
    public int amount;
    public Boolean isChoose = false;
    public String date;
}
