/*
 * Plain holder for one offline bill: bill number, client code, sale way, amount, member and source
 * references, card number and take-away flag. Amounts and the date are kept as strings.
 */
package com.taltetro.tdhelper;

/**
 * 离线单据类。对于无网但有POS交易的情况，使用离线模式。
 * 在无网单据生成，在其他岗位有网之后，自动逐个上传离线单据。
 */

public class NotNetBill {
    public String billNo = "";
    public String ClientCode = "";
    public int SaleWay = 0;
    public String SaleMoney = "";
    public String HexMemberId = "";
    public String SourceHexId = "";
    public String SourceBillNo = "";
    public String CardNo = "";
    public int IsTakeAway = 0;
    public String Done = "N";//标志这个单据是否上传成功。Y 上传成功。
    public String Date = "";
}
