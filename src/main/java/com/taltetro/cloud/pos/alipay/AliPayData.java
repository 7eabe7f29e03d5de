/*
 * Every field starts as an empty string rather than null, so a field the caller never sets is
 * still present and empty when the object is serialized.
 */
package com.taltetro.cloud.pos.alipay;

import java.io.Serializable;

/**
 * 支付宝请求参数：条码支付、扫码支付、退款共用，字段名与支付宝接口一致。
 */
public class AliPayData implements Serializable {
    public String auth_code = "";
    public String body = "";
    public String subject = "";
    public String operator_id = "";
    public String out_trade_no = "";
    public String out_request_no = "";
    public String timeout_express = "";
    public String total_amount = "";
    public String discountable_amount = "";
    public String undiscountable_amount = "";
    public String refund_amount = "";
    public String notify_url = "";
}
