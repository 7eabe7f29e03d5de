package com.taltetro.tdhelper;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

@Table(name = "Promotions")
public class Promotion extends SugarRecord {

    public String BeginDate = "";//开始日期
    public String EndDate = "";//过期时间
    /**
     * BeginTime and EndTime are longs, while BeginDate and EndDate are strings.
     */
    public long BeginTime = 0;//开始时间
    public long EndTime = 0;//结束时间
    public String Week = "";
    public String TenantId = "";//租户ID
    public String BranchId = "";//分公司ID
    /**
     * Held as a string code, so compare it as text, not as a number.
     */
    public String ModeType = "";//0   3折  1  8折 2 满减 3 满赠  4 赠送
    public String ItemId = "";//sku_id
    public String ItemCode = "";//商品id
    public String ItemName = "";//商品名
    public String MemberCategoryId = "";//用户等级id
    public String OrignalPrice = "";//原价
    public String SpecialPrice = "";//实际价格
    public String Discount = "";//折扣
    public long PromotionId;

}
