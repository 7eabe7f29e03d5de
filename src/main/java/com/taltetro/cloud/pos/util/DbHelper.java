/*
 * Wipes the local tables of the point-of-sale entities and counts Fetch records per id, all
 * through static methods on the entity classes. Both clear methods delete the same thirteen entity
 * types in the same order, and clearDbwithMsg additionally deletes Messages and StockQtyItem rows.
 */
package com.taltetro.cloud.pos.util;

import com.taltetro.tdhelper.BillInfo;
import com.taltetro.tdhelper.Brand;
import com.taltetro.tdhelper.Category;
import com.taltetro.tdhelper.Fetch;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.ItemMultcode;
import com.taltetro.tdhelper.ItemVendor;
import com.taltetro.tdhelper.MemberCategory;
import com.taltetro.tdhelper.Messages;
import com.taltetro.tdhelper.Operator;
import com.taltetro.tdhelper.PayFlow;
import com.taltetro.tdhelper.Payment;
import com.taltetro.tdhelper.Promotion;
import com.taltetro.tdhelper.SaleFlow;
import com.taltetro.tdhelper.StockQtyItem;
import com.taltetro.tdhelper.Vendor;

import java.util.List;

public class DbHelper {
	public static void clearDb()
	{
		// Leaves Messages and StockQtyItem rows in place, unlike clearDbwithMsg.
		Item.deleteAll(Item.class);
		Promotion.deleteAll(Promotion.class);
		Category.deleteAll(Category.class);
		Brand.deleteAll(Brand.class);
		Operator.deleteAll(Operator.class);
		Payment.deleteAll(Payment.class);
		MemberCategory.deleteAll(MemberCategory.class);
		Vendor.deleteAll(Vendor.class);
		BillInfo.deleteAll(BillInfo.class);
		ItemMultcode.deleteAll(ItemMultcode.class);
		ItemVendor.deleteAll(ItemVendor.class);
		PayFlow.deleteAll(PayFlow.class);
		SaleFlow.deleteAll(SaleFlow.class);
	}

	public static void clearDbwithMsg(){
		Item.deleteAll(Item.class);
		Promotion.deleteAll(Promotion.class);
		Category.deleteAll(Category.class);
		Brand.deleteAll(Brand.class);
		Operator.deleteAll(Operator.class);
		Payment.deleteAll(Payment.class);
		MemberCategory.deleteAll(MemberCategory.class);
		Vendor.deleteAll(Vendor.class);
		BillInfo.deleteAll(BillInfo.class);
		ItemMultcode.deleteAll(ItemMultcode.class);
		ItemVendor.deleteAll(ItemVendor.class);
		PayFlow.deleteAll(PayFlow.class);
		SaleFlow.deleteAll(SaleFlow.class);
        Messages.deleteAll(Messages.class);
        StockQtyItem.deleteAll(StockQtyItem.class);
    }

	public static int getFetchNo(String teanId)
	{
		// Loads every Fetch row whose tean_id column equals teanId and returns how many there are,
		// so no match gives 0.
		List<Fetch> fetches = Fetch.find(Fetch.class, "tean_id =?", teanId);
		return fetches.size();
	}
	

}
