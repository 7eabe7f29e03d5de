package com.taltetro.tdhelper;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

/**
 * Each row pairs an ItemId with a VendorId, a supplying branch and its contract price.
 */
@Table(name = "ItemVendors")
public class ItemVendor extends SugarRecord {


    public long Id;//	int
    public long ItemId;//	商品ID	int
    public long VendorId;//	供应商ID	int
    public double ContractPrice;//	供货价	decimal
    public long BranchId;//	供应店	int



}
