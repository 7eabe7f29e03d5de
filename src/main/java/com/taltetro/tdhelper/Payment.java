/*
 * Sugar ORM record in Payments describing one payment method with its currency. payId, TenantId
 * and CurrencyId start at 0 and CurrencyRate at 1.
 */
package com.taltetro.tdhelper;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

/**
 * 支付方式表
 */
@Table(name = "Payments")
public class Payment extends SugarRecord {
    public long payId = 0;
    public long TenantId = 0;
    public String Code;
    public String Name;
    public long CurrencyId = 0;
    public String CurrencyCode;
    public String CurrencyName;
    public double CurrencyRate = 1;
    public int imgId = 0;
    public String meno="";


}
