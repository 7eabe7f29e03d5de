/*
 * Sugar ORM record stored in the ItemMultcodes table, linking an extra Code to an item by ItemId.
 */
package com.taltetro.tdhelper;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

@Table(name = "ItemMultcodes")
public class ItemMultcode extends SugarRecord {
    public long ItemMultcodeId;//多条码ID
    public long TenantId;//商户ID
    public long ItemId;//商品ID
    public String Code;//多条码



}
