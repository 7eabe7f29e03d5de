/*
 * Sugar ORM record in PayFlows for one payment line: method, currency, amounts, change, card and
 * order numbers.
 */
package com.taltetro.tdhelper;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.taltetro.tdhelper.enm.PosEnumPayFlag;

import java.io.Serializable;

/**
 * 交款明细
 */
@Table(name = "PayFlows")
public class PayFlow extends SugarRecord  implements Serializable{
    public long PayFlowId = 0;//明细表ID
    public int RowNo = 0;//行号
    /**
     * Stored as the enum's ordinal, so reordering the PosEnumPayFlag constants changes the meaning
     * of saved rows. It defaults to Pay.
     */
    public int PayFlag = PosEnumPayFlag.Pay.ordinal();//0收1付
    public long PaymentId = 0;//支付方式ID
    public String PaymentCode = null;//支付方式编码
    public String PaymentName = null;//支付方式名称
    public long CurrencyId = 0;//币种ID
    public String CurrencyCode = null;//币种代码
    public String CurrencyName = null;//币种名称
    /**
     * Defaults to 1, the neutral rate, rather than 0.
     */
    public double CurrencyRate = 1;//币种折率
    public double PayAmt = 0;//支付方式金额（合计不含找零，大于退货金额）
    public String PayCardNo = "";//银行卡号
    public double ChgAmount = 0;//找零金额
    //Y表示是退换货,N表示非退换货
    public String isReturn;
    public String time;
    public int saleWay;
    public int PayScore = 0;
    public String PayOrderNo = "";
    public String num="";
    public String isDone = "N";
    public String meno="";
}
