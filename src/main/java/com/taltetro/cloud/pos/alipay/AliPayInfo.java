package com.taltetro.cloud.pos.alipay;

import java.io.Serializable;

/**
 * 支付宝交易结果信息（AliUtil2、AliUtil3 持有，尚未填写）。
 */
public class AliPayInfo implements Serializable {
}
