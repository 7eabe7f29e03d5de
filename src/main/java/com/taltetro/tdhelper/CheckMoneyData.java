/*
 * Per-payment tally: a count and an amount for each of sales, charges, returns, times cards and
 * charge returns, plus overall totals.
 */
package com.taltetro.tdhelper;

public class CheckMoneyData {
    public String name;
    /**
     * A new tally starts with payment code CAS; name starts null.
     */
    public String paymentCode = "CAS";
    public int SaleNum;
    public double SaleMoney;
    public int ChargeNum;
    public double ChargeMoney;
    public int ReturnNum;
    public double ReturnMoney;
    public int TimesCardItem;
    public double TimesCardMoney;

    public double chargeReturnMoney;
    public int chargeReturnNum;

    public int AllNum;
    public double AllMoney;
}
