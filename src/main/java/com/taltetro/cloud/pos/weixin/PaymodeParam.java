package com.taltetro.cloud.pos.weixin;

import java.io.Serializable;

/**
 * 支付方式参数（YipayUtil 持有，尚未填写）。
 */
public class PaymodeParam implements Serializable {
}
