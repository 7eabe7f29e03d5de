/*
 * Serializable salesman reference: numeric Id, code and name, defaulting to 0 and empty.
 */
package com.taltetro.tdhelper;

import java.io.Serializable;

/**
 * 营业员
 */

public class Salesman implements Serializable {
    public long Id = 0;//业务员Id
    public String Code = "";//业务员编码
    public String Name = "";//业务员名称
}
