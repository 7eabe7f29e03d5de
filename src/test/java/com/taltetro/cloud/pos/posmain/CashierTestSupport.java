package com.taltetro.cloud.pos.posmain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.Category;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.Payment;
import com.taltetro.tdhelper.SysParm;

/** What the cashier tests share: the stub, the local payments and items, a cashier's grants (clicks and waits are MemberTestSupport's). */
final class CashierTestSupport {
    private CashierTestSupport() {
    }

    /**
     * Starts the stub and stores what login and the data download would have: the seed's payments
     * and categories, the user key, and a cashier (operator 1003) with the given grants and discount limit.
     */
    static StubServer start(int posGrant, short discountLimit) {
        StubServer srv = TestStub.start();
        ProgressBarUtil.progressBar = null;   // a fresh app shows no progress bar
        Constant.PosGrant = posGrant;
        Constant.DiscountLimit = discountLimit;
        Constant.OperatorCode = "1003";
        Constant.TenantId = 1;
        new CloudUtil().SetUserKey(srv.table("Tenants").get(0).getAsJsonObject().get("TenantKey").getAsString());
        if (Payment.count(Payment.class) == 0) {
            for (JsonElement e : srv.table("Payments")) {
                JsonObject p = e.getAsJsonObject();
                Payment pay = new Payment();
                pay.payId = p.get("Id").getAsLong();
                pay.Code = p.get("Code").getAsString();
                pay.Name = p.get("Name").getAsString();
                pay.save();
            }
        }
        if (Category.count(Category.class) == 0) {
            for (JsonElement e : srv.table("Categories")) {
                JsonObject c = e.getAsJsonObject();
                Category cat = new Category();
                cat.CategoryId = c.get("Id").getAsLong();
                cat.ParentId = c.get("ParentId").getAsLong();
                cat.Code = c.get("Code").getAsString();
                cat.Name = c.get("Name").getAsString();
                cat.TenantId = 1;
                cat.save();
            }
        }
        if (SysParm.queryPaymentByCode("SXP") == null) {
            // returns by bill are offered only where the scan-pay way is set up
            Payment sxp = new Payment();
            sxp.payId = 7;
            sxp.Code = "SXP";
            sxp.Name = "扫码付";
            sxp.save();
        }
        return srv;
    }

    /** A sale line of a seed item, as the till builds it. */
    static Item line(StubServer srv, String code, double qty) {
        JsonObject row = srv.find("Items", "ItemCode", code);
        Item item = new Item();
        item.ItemId = row.get("Id").getAsLong();
        item.ItemCode = code;
        item.ItemName = row.get("ItemName").getAsString();
        item.UnitName = row.get("UnitName").getAsString();
        item.SalePrice = row.get("SalePrice").getAsDouble();
        item.OriginalPrice = item.SalePrice;
        item.MinPrice = row.get("MinPrice").getAsDouble();
        item.IsDiscount = "Y";
        item.SaleQty = qty;
        item.saleMoney = item.SalePrice * qty;
        return item;
    }
}
