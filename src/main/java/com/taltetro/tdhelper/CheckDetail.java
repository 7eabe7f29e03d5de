package com.taltetro.tdhelper;

/**
 * 选择项（类别、品牌、供应商、单位、盘点范围）：id、编码、名称
 */
public class CheckDetail extends Obj {
}
