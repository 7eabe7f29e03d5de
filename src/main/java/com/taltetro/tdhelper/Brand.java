package com.taltetro.tdhelper;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

/**
 * 品牌
 */
@Table(name = "Brands")
public class Brand extends SugarRecord {

    //品牌id
    public long BrandId=0;
    //品牌名称
    public String Name;
    //品牌编码
    public String Code;
    //租户id
    public long TenantId=0;


}
