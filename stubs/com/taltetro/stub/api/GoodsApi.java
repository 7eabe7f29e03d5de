/*
 * The goods endpoints of the stub server (stand-in for the app's cloud server): item lists and
 * search (standard "ItemsList" and "Ls" "ItemList"), item detail, new / cloned / cloud-filled
 * items, edits, price changes, pictures, units, automatic codes and default values. Items,
 * categories, brands and vendors are the seed's "Items", "Categories", "Brands" and "Vendors";
 * this part's own tables are "ItemUnits" (units), "CloudItems" (the cloud item library),
 * "ItemPictures" (uploaded pictures) and "Stocks" (stock by branch, see StockApi).
 */
package com.taltetro.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.taltetro.stub.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GoodsApi {

    private GoodsApi() {
    }

    /** Item fields the app sends and reads back, stored as sent. */
    private static final String[] ITEM_FIELDS = {"ItemCode", "ItemName", "ShortName", "Mnemonic",
            "Specification", "CategoryId", "BrandId", "VendorId", "UnitId", "UnitName", "PurcPrice",
            "SalePrice", "MinPrice", "VipPrice", "VipPrice2", "VipPrice3", "VipPrice4", "VipPrice5",
            "TradePrice", "TradePrice2", "TradePrice3", "TradePrice4", "TradePrice5",
            "DistributionPrice", "ItemType", "MeasureFlag", "DeductType", "DeductValue", "Status",
            "IsStock", "PackFactor", "PurchaseCycle", "ValidityDays", "ProductionDate", "Description",
            "AllowDiscount", "AllowGive", "AllowPromotion", "AllowMemberDiscount", "IsScore",
            "IsDiscount", "ImagePath"};

    public static void install(StubServer s) {
        s.on("client/clientitems/GetCategorieList", GoodsApi::categories);
        s.on("client/clientitems/ItemsList", (b, srv) -> itemList(b, srv, false));
        s.on("client/clientitems/ItemList", (b, srv) -> itemList(b, srv, true));
        s.on("client/clientitems/SelectItem", GoodsApi::itemInfo);
        s.on("client/clientitems/iteminfo", GoodsApi::itemInfo);
        s.on("client/clientitems/ItemCreate", (b, srv) -> saveItem(b, srv, true));
        s.on("client/clientitems/itemcreate", (b, srv) -> saveItem(b, srv, true));
        s.on("client/clientitems/UpdateItems", (b, srv) -> saveItem(b, srv, false));
        s.on("client/clientitems/updateitem", (b, srv) -> saveItem(b, srv, false));
        s.on("client/clientitems/UpdateItemprice", GoodsApi::adjustPrice);
        s.on("client/clientitems/ItemAdjustPrice", GoodsApi::adjustPrice);
        s.on("client/clientitems/CloudItemQuery", GoodsApi::cloudItemQuery);
        s.on("client/clientitems/GetUnitList", (b, srv) -> units(srv, "Units"));
        s.on("client/clientitemunit/all", (b, srv) -> units(srv, "ItemUnits"));
        s.on("client/clientitems/GetCodeSetting", (b, srv) -> autoCode(b, srv, "ItemCode"));
        s.on("client/clientitems/queryitemautocode", (b, srv) -> autoCode(b, srv, "AutoCode"));
        s.on("client/clientitems/defaultvalues", GoodsApi::defaultValues);
        s.on("client/clientitems/uploadfile",
                (b, srv) -> picture(b, srv, num(b, "DeviceId"), str(b, "Base64Bytes")));
        s.on("client/clientitems/changeitempicture",
                (b, srv) -> picture(b, srv, num(b, "ItemId"), str(b, "ItemPicture")));
    }

    // ---- lists ----

    private static JsonObject categories(JsonObject body, StubServer srv) {
        long tenant = tenantId(body, srv);
        JsonArray out = new JsonArray();
        for (JsonObject c : rows(srv, "Categories", tenant)) {
            JsonObject o = new JsonObject();
            o.addProperty("Id", num(c, "Id"));
            o.addProperty("Code", str(c, "Code"));
            o.addProperty("Name", str(c, "Name"));
            o.addProperty("ParentId", num(c, "ParentId"));
            out.add(o);
        }
        JsonObject reply = ok();
        reply.add("Categories", out);
        return reply;
    }

    /**
     * One page of the tenant's items that pass the filters. PageIndex counts from 1 (0 is the first
     * page too), in the "Ls" edition from 0; a category or brand id of 0 or less means all. The
     * standard edition searches ItemCode / ItemName / Mnemonic (any of them), the "Ls" edition one
     * Filter text over the same fields.
     */
    private static JsonObject itemList(JsonObject body, StubServer srv, boolean ls) {
        long tenant = tenantId(body, srv);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject it : rows(srv, "Items", tenant)) {
            if (ls) {
                if (!matches(it, str(body, "Filter"))) continue;
            } else {
                String code = str(body, "ItemCode"), name = str(body, "ItemName"), mn = str(body, "Mnemonic");
                if (!(code + name + mn).isEmpty() && !(matches(it, code) || matches(it, name) || matches(it, mn)))
                    continue;
            }
            if (num(body, "CategoryId") > 0 && num(it, "CategoryId") != num(body, "CategoryId")) continue;
            if (num(body, "BrandId") > 0 && num(it, "BrandId") != num(body, "BrandId")) continue;
            if (!str(body, "Status").isEmpty() && !str(body, "Status").equals(status(it))) continue;
            if (!str(body, "MeasureFlag").isEmpty() && !str(body, "MeasureFlag").equals(measureFlag(it))) continue;
            hits.add(it);
        }
        int size = body.has("PageSize") ? (int) num(body, "PageSize") : 30;
        if (size <= 0) size = 30;
        int first = ls ? 0 : 1;
        int page = Math.max(first, (int) num(body, "PageIndex")) - first;
        JsonArray items = new JsonArray();
        for (int i = page * size; i < Math.min(hits.size(), (page + 1) * size); i++) {
            JsonObject it = hits.get(i);
            JsonObject o = new JsonObject();
            o.addProperty(ls ? "ItemId" : "Id", num(it, "Id"));
            o.addProperty("ItemCode", str(it, "ItemCode"));
            o.addProperty("ItemName", str(it, "ItemName"));
            o.addProperty("ItemType", str(it, "ItemType"));
            o.addProperty("ImagePath", str(it, "ImagePath"));
            o.addProperty("SalePrice", dbl(it, "SalePrice"));
            o.addProperty("UnitName", str(it, "UnitName"));
            items.add(o);
        }
        JsonObject reply = ok();
        reply.addProperty("Total", hits.size());
        reply.addProperty("TotalPages", (hits.size() + size - 1) / size);
        reply.add("Items", items);
        return reply;
    }

    // ---- one item ----

    private static JsonObject itemInfo(JsonObject body, StubServer srv) {
        JsonObject it = item(srv, tenantId(body, srv), num(body, "ItemId"));
        if (it == null) return StubServer.error("商品不存在");
        JsonObject reply = ok();
        reply.add("Item", itemOut(it));
        reply.add("Category", idCodeName(srv.find("Categories", "Id", num(it, "CategoryId"))));
        reply.add("Brand", idCodeName(srv.find("Brands", "Id", num(it, "BrandId"))));
        JsonObject v = srv.find("Vendors", "Id", num(it, "VendorId"));
        reply.add("Vendor", v == null ? JsonNull.INSTANCE : v.deepCopy());
        return reply;
    }

    /**
     * New item (create) or edit (update). The item comes as "Item" with its id under "Id". The
     * code and name must be given, and a code belongs to one item of the tenant.
     */
    private static JsonObject saveItem(JsonObject body, StubServer srv, boolean create) {
        long tenant = tenantId(body, srv);
        JsonObject in = body.has("Item") && body.get("Item").isJsonObject() ? body.getAsJsonObject("Item") : null;
        if (in == null) return StubServer.error("缺少商品信息");
        String code = str(in, "ItemCode").trim();
        String name = str(in, "ItemName").trim();
        if (code.isEmpty()) return StubServer.error("商品条码不能为空");
        if (name.isEmpty()) return StubServer.error("商品名称不能为空");
        JsonObject same = null;
        for (JsonObject it : rows(srv, "Items", tenant))
            if (str(it, "ItemCode").equals(code)) same = it;
        JsonObject row;
        if (create) {
            if (same != null) return StubServer.error("商品条码已存在：" + code);
            row = new JsonObject();
            row.addProperty("Id", Math.max(srv.nextId("Items"), 1));
            row.addProperty("TenantId", tenant);
            row.addProperty("Status", "0");
            row.addProperty("IsStock", "Y");
            srv.table("Items").add(row);
        } else {
            row = item(srv, tenant, num(in, "Id"));
            if (row == null) return StubServer.error("商品不存在");
            if (same != null && same != row) return StubServer.error("商品条码已存在：" + code);
        }
        for (String f : ITEM_FIELDS) {
            JsonElement v = in.get(f);
            if (v != null && !v.isJsonNull()) row.add(f, v.deepCopy());
        }
        if (in.has("AllowchangePrice")) row.add("AllowChangePrice", in.get("AllowchangePrice").deepCopy());
        if (str(row, "Mnemonic").isEmpty()) row.addProperty("Mnemonic", code);
        JsonObject unit = srv.find("ItemUnits", "Id", num(row, "UnitId"));
        if (unit != null) row.addProperty("UnitName", str(unit, "Name"));
        if (create && dbl(in, "initialstock") != 0) {
            long branch = srv.session(body).get("BranchId").getAsLong();
            StockApi.addQty(srv, branch, num(row, "Id"), dbl(in, "initialstock"));
            row.addProperty("InitialStock", dbl(in, "initialstock"));
        }
        if (body.has("ItemVendor") && body.get("ItemVendor").isJsonObject()) {
            JsonObject iv = body.getAsJsonObject("ItemVendor");
            long vendor = num(iv, "VendorId") > 0 ? num(iv, "VendorId") : num(iv, "Id");
            if (vendor > 0) row.addProperty("VendorId", vendor);
        }
        JsonObject reply = ok();
        reply.add("CreatedItem", itemOut(row));
        return reply;
    }

    /** A price change of one item: every price that is sent replaces the stored one. */
    private static JsonObject adjustPrice(JsonObject body, StubServer srv) {
        JsonObject it = item(srv, tenantId(body, srv), num(body, "ItemId"));
        if (it == null) return StubServer.error("商品不存在");
        if (dbl(body, "SalePrice") < 0) return StubServer.error("零售价不能小于0");
        for (String f : new String[]{"SalePrice", "PurcPrice", "MinPrice", "VipPrice", "VipPrice2",
                "VipPrice3", "VipPrice4", "VipPrice5"}) {
            if (body.has(f) && !body.get(f).isJsonNull()) it.addProperty(f, dbl(body, f));
        }
        JsonObject reply = ok();
        reply.add("Item", itemOut(it));
        return reply;
    }

    /**
     * ItemType "0": the tenant has this code already; "1": the cloud library has it (CreatedItem);
     * "2": found nowhere.
     */
    private static JsonObject cloudItemQuery(JsonObject body, StubServer srv) {
        long tenant = tenantId(body, srv);
        String code = str(body, "ItemCode").trim();
        JsonObject reply = new JsonObject();
        for (JsonObject it : rows(srv, "Items", tenant)) {
            if (str(it, "ItemCode").equals(code)) {
                reply.addProperty("ItemType", "0");
                return reply;
            }
        }
        JsonObject cloud = code.isEmpty() ? null : srv.find("CloudItems", "ItemCode", code);
        if (cloud != null) {
            reply.addProperty("ItemType", "1");
            reply.add("CreatedItem", itemOut(cloud));
        } else {
            reply.addProperty("ItemType", "2");
        }
        return reply;
    }

    private static JsonObject units(StubServer srv, String key) {
        JsonArray out = new JsonArray();
        for (JsonElement e : srv.table("ItemUnits")) out.add(idCodeName(e.getAsJsonObject()));
        JsonObject reply = ok();
        reply.add(key, out);
        return reply;
    }

    /**
     * The next free code: the category's code (if any), then a running number; weighed items
     * ("Z") get 5-digit scale codes.
     */
    private static JsonObject autoCode(JsonObject body, StubServer srv, String key) {
        long tenant = tenantId(body, srv);
        String prefix = str(body, "CategoryCode");
        if (prefix.isEmpty() || "null".equals(prefix)) {
            JsonObject c = srv.find("Categories", "Id", num(body, "categoryId"));
            prefix = c == null ? "" : str(c, "Code");
        }
        boolean scale = "Z".equals(str(body, "MeasureFlag"));
        String code;
        int n = 1;
        do {
            code = scale ? String.format(Locale.ROOT, "%05d", n) : prefix + String.format(Locale.ROOT, "%06d", n);
            n++;
        } while (codeTaken(srv, tenant, code));
        JsonObject reply = ok();
        reply.addProperty(key, code);
        return reply;
    }

    /** Defaults of a new item: the tenant's first category, brand, vendor and unit. */
    private static JsonObject defaultValues(JsonObject body, StubServer srv) {
        long tenant = tenantId(body, srv);
        JsonObject d = new JsonObject();
        List<JsonObject> cats = rows(srv, "Categories", tenant);
        List<JsonObject> brands = rows(srv, "Brands", tenant);
        List<JsonObject> vendors = rows(srv, "Vendors", tenant);
        JsonArray units = srv.table("ItemUnits");
        d.addProperty("CategoryId", cats.isEmpty() ? 0 : num(cats.get(0), "Id"));
        d.addProperty("CategoryName", cats.isEmpty() ? "" : str(cats.get(0), "Name"));
        d.addProperty("BrandId", brands.isEmpty() ? 0 : num(brands.get(0), "Id"));
        d.addProperty("BrandName", brands.isEmpty() ? "" : str(brands.get(0), "Name"));
        d.addProperty("VendorId", vendors.isEmpty() ? 0 : num(vendors.get(0), "Id"));
        d.addProperty("VendorName", vendors.isEmpty() ? "" : str(vendors.get(0), "Name"));
        JsonObject u = units.size() == 0 ? null : units.get(0).getAsJsonObject();
        d.addProperty("UnitId", u == null ? 0 : num(u, "Id"));
        d.addProperty("UnitName", u == null ? "" : str(u, "Name"));
        d.addProperty("Specification", "");
        d.addProperty("ItemType", "G");
        d.addProperty("MeasureFlag", "P");
        d.addProperty("DeductType", "N");
        d.add("DeductValue", JsonNull.INSTANCE);
        d.addProperty("Status", "0");
        d.addProperty("IsStock", "Y");
        d.addProperty("Mnemonic", "");
        d.addProperty("PurcPrice", 0.0);
        d.addProperty("SalePrice", 0.0);
        d.addProperty("MinPrice", 0.0);
        d.addProperty("VipPrice", 0.0);
        d.addProperty("TradePrice", 0.0);
        d.addProperty("DistributionPrice", 0.0);
        d.addProperty("PurchaseCycle", 0);
        d.addProperty("AllowChangePrice", false);
        d.addProperty("IsScore", true);
        d.addProperty("AllowGive", false);
        d.addProperty("AllowDiscount", true);
        d.addProperty("AllowPromotion", true);
        d.addProperty("AllowMemberDiscount", true);
        JsonObject reply = ok();
        reply.add("Item", d);
        return reply;
    }

    private static JsonObject picture(JsonObject body, StubServer srv, long itemId, String base64) {
        JsonObject it = item(srv, tenantId(body, srv), itemId);
        if (it == null) return StubServer.error("商品不存在");
        if (base64.trim().isEmpty()) return StubServer.error("图片为空");
        JsonObject pic = srv.find("ItemPictures", "ItemId", itemId);
        if (pic == null) {
            pic = new JsonObject();
            pic.addProperty("ItemId", itemId);
            srv.table("ItemPictures").add(pic);
        }
        pic.addProperty("Base64", base64);
        it.addProperty("ImagePath", srv.url() + "itempicture/" + itemId + ".jpg");
        JsonObject reply = ok();
        reply.addProperty("ImagePath", str(it, "ImagePath"));
        return reply;
    }

    // ---- helpers (also used by StockApi) ----

    /** The item as the detail screens read it: every stored field, its id under "Id". */
    static JsonObject itemOut(JsonObject it) {
        JsonObject o = it.deepCopy();
        o.remove("TenantId");
        o.addProperty("Status", status(it));
        o.addProperty("MeasureFlag", measureFlag(it));
        if (!o.has("Description")) o.add("Description", JsonNull.INSTANCE);
        if (!o.has("ProductionDate")) o.add("ProductionDate", JsonNull.INSTANCE);
        if (!o.has("PackFactor")) o.addProperty("PackFactor", 1.0);
        for (String f : new String[]{"PurcPrice", "SalePrice", "MinPrice", "VipPrice", "VipPrice2", "VipPrice3",
                "VipPrice4", "VipPrice5", "TradePrice", "TradePrice2", "TradePrice3", "TradePrice4",
                "TradePrice5", "DistributionPrice", "DeductValue", "ValidityDays", "PurchaseCycle"})
            if (!o.has(f)) o.addProperty(f, 0);
        if (!o.has("AllowChangePrice")) o.addProperty("AllowChangePrice", false);
        if (!o.has("AllowGive")) o.addProperty("AllowGive", false);
        if (!o.has("InitialStock")) o.addProperty("InitialStock", 0.0);
        return o;
    }

    /** Item status as the app codes it ("0" normal ... "3" eliminated); none given is normal. */
    static String status(JsonObject it) {
        String s = str(it, "Status");
        return s.isEmpty() ? "0" : s;
    }

    static String measureFlag(JsonObject it) {
        String s = str(it, "MeasureFlag");
        return s.isEmpty() ? "P" : s;
    }

    static boolean matches(JsonObject it, String text) {
        String t = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        if (t.isEmpty()) return true;
        return str(it, "ItemCode").toLowerCase(Locale.ROOT).contains(t)
                || str(it, "ItemName").toLowerCase(Locale.ROOT).contains(t)
                || str(it, "Mnemonic").toLowerCase(Locale.ROOT).contains(t);
    }

    static JsonObject item(StubServer srv, long tenant, long id) {
        for (JsonObject it : rows(srv, "Items", tenant))
            if (num(it, "Id") == id) return it;
        return null;
    }

    static boolean codeTaken(StubServer srv, long tenant, String code) {
        for (JsonObject it : rows(srv, "Items", tenant))
            if (str(it, "ItemCode").equals(code)) return true;
        return false;
    }

    static JsonElement idCodeName(JsonObject r) {
        if (r == null) return JsonNull.INSTANCE;
        JsonObject o = new JsonObject();
        o.addProperty("Id", num(r, "Id"));
        o.addProperty("Code", str(r, "Code"));
        o.addProperty("Name", str(r, "Name"));
        if (r.has("ParentId")) o.addProperty("ParentId", num(r, "ParentId"));
        return o;
    }

    /** Rows of a table that belong to the tenant (rows without TenantId belong to all). */
    static List<JsonObject> rows(StubServer srv, String table, long tenant) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : srv.table(table)) {
            JsonObject r = e.getAsJsonObject();
            if (!r.has("TenantId") || num(r, "TenantId") == tenant) out.add(r);
        }
        return out;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("Code", 0);
        o.addProperty("Message", "");
        return o;
    }

    static long tenantId(JsonObject body, StubServer srv) {
        return srv.session(body).get("TenantId").getAsLong();
    }

    static String str(JsonObject o, String k) {
        JsonElement v = o == null ? null : o.get(k);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    static long num(JsonObject o, String k) {
        String s = str(o, k).trim();
        if (s.isEmpty()) return 0;
        try {
            return (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double dbl(JsonObject o, String k) {
        String s = str(o, k).trim();
        if (s.isEmpty()) return 0;
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
