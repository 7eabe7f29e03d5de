package com.taltetro.tdhelper.enm;

/**
 * 报表查询时间维度. The reports send ordinal() as QueryDateType, so the order is fixed.
 */
public enum OverViewTimeType
{
    /// 按日
    Day,
    /// 按月
    Month,
    /// 按季度
    Quarter,
    /// 按年
    Year
}
