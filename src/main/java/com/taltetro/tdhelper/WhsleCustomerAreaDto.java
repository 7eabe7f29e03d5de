package com.taltetro.tdhelper;

/*
 * 批发客户区域：id、编码、名称
 */
public class WhsleCustomerAreaDto extends Obj {
}
