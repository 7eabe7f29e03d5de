/*
 * Stand-in for the app server's vendor and purchase endpoints: vendors (the seed's "Vendors"),
 * purchase sheets in the table "PurchaseSheets" with their lines under "Items" — purchase orders
 * ("PO", the rows of "PurchaseOrders" are copied in at first use), receive sheets ("PI") and
 * return sheets ("RO"), standard (client/ClientPurchaseIn, ClientPurchaseReturn, ClinentVendor)
 * and Ls edition (client/clientpurchase). Approving a receive sheet raises the branch's stock, a
 * return lowers it.
 */
package com.taltetro.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltetro.stub.StubServer;

import java.util.ArrayList;
import java.util.List;

import static com.taltetro.stub.api.SheetStore.*;

public final class PurchaseApi {
    private PurchaseApi() {
    }

    static final String TABLE = "PurchaseSheets";

    public static void install(StubServer s) {
        s.on("client/ClinentVendor/VendorLists", PurchaseApi::vendors);
        s.on("client/clientitems/GetVendorList", (body, srv) -> {
            JsonObject r = ok();
            r.add("Vendors", vendorRows(srv, body, ""));
            return r;
        });
        s.on("client/ClinentVendor/EditVendor", PurchaseApi::editVendor);
        s.on("client/ClinentVendor/DelVendor", PurchaseApi::delVendor);
        s.on("client/ClinentVendor/SelectStockSheet", PurchaseApi::selectSheets);
        s.on("client/ClientPurchaseIn/save", (body, srv) -> save(body, srv, true));
        s.on("client/ClientPurchaseReturn/SheetGet", (body, srv) -> get(body, srv, lng(body, "Id"), true));
        s.on("client/ClientPurchaseReturn/approve", PurchaseApi::approve);
        s.on("client/ClientPurchaseReturn/delete", PurchaseApi::delete);
        s.on("client/clientpurchase/querylist", PurchaseApi::lsList);
        s.on("client/clientpurchase/getsheet", (body, srv) -> get(body, srv, lng(body, "Id"), false));
        s.on("client/clientpurchase/save", (body, srv) -> save(body, srv, false));
        s.on("client/clientpurchase/approve", PurchaseApi::approve);
        s.on("client/clientpurchase/delete", PurchaseApi::delete);
        s.on("client/clientpurchase/queryrefsheet", PurchaseApi::refSheets);
        s.on("client/clientpurchase/getrefsheet", PurchaseApi::refSheet);
        s.on("client/clientpurchaseitem/getprice", PurchaseApi::price);
    }

    // ---- vendors ----

    static JsonArray vendorRows(StubServer srv, JsonObject body, String search) {
        JsonArray out = new JsonArray();
        for (JsonObject v : rows(srv.table("Vendors"))) {
            if (!mine(srv, body, v)) continue;
            String q = search.toLowerCase();
            if (!q.isEmpty() && !(str(v, "Code") + "\t" + str(v, "Name") + "\t" + str(v, "Mnemonic")).toLowerCase().contains(q))
                continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"Code", "Name", "Mnemonic", "Type", "Status", "Contacts", "Phone", "Address", "Memo"})
                o.addProperty(k, str(v, k));
            o.addProperty("Id", lng(v, "Id"));
            o.addProperty("AppointPrice", lng(v, "AppointPrice"));
            out.add(o);
        }
        return out;
    }

    /** A page (from 1) of the vendors whose code, name or mnemonic holds SearchStr. */
    static JsonObject vendors(JsonObject body, StubServer srv) {
        JsonArray all = vendorRows(srv, body, str(body, "SearchStr"));
        int size = (int) Math.max(1, lng(body, "PageSize"));
        int index = (int) Math.max(1, lng(body, "PageIndex"));
        JsonArray page = new JsonArray();
        for (int i = (index - 1) * size; i < all.size() && i < index * size; i++) page.add(all.get(i));
        JsonObject r = ok();
        r.addProperty("TotalPages", (all.size() + size - 1) / size);
        r.add("Vendors", page);
        return r;
    }

    static JsonObject editVendor(JsonObject body, StubServer srv) {
        JsonObject sent = obj(body, "Vendors");
        String name = str(sent, "Name").trim();
        if (name.isEmpty()) return refuse("名称不能为空");
        long id = lng(sent, "Id");
        JsonObject v;
        if (id == 0) {
            for (JsonObject o : rows(srv.table("Vendors"))) {
                if (mine(srv, body, o) && name.equals(str(o, "Name"))) return refuse("供应商名称已存在");
            }
            v = new JsonObject();
            v.addProperty("Id", srv.nextId("Vendors"));
            v.addProperty("TenantId", tenant(srv, body));
            v.addProperty("Code", String.format("V%02d", lng(v, "Id")));
            v.addProperty("AppointPrice", 0);
            srv.table("Vendors").add(v);
        } else {
            v = srv.find("Vendors", "Id", id);
            if (v == null || !mine(srv, body, v)) return refuse("供应商不存在");
        }
        v.addProperty("Name", name);
        for (String k : new String[]{"Mnemonic", "Type", "Status", "Contacts", "Phone", "Address", "Memo"})
            if (field(sent, k) != null) v.addProperty(k, str(sent, k));
        return ok();
    }

    static JsonObject delVendor(JsonObject body, StubServer srv) {
        long id = lng(obj(body, "Vendors"), "Id");
        JsonObject v = srv.find("Vendors", "Id", id);
        if (v == null || !mine(srv, body, v)) return refuse("供应商不存在");
        for (JsonObject m : rows(srv.table(TABLE))) {
            if (lng(m, "VendorId") == id) return refuse("供应商已有采购单据，不能删除");
        }
        JsonArray t = srv.table("Vendors");
        for (int i = 0; i < t.size(); i++) {
            if (t.get(i) == v) {
                t.remove(i);
                break;
            }
        }
        return ok();
    }

    // ---- sheets ----

    /** The sheets table, with the seed's purchase orders ("PurchaseOrders") copied in once. */
    static JsonArray sheets(StubServer srv) {
        JsonArray t = srv.table(TABLE);
        JsonArray orders = srv.table("PurchaseOrders");
        while (orders.size() > 0) {
            JsonObject po = orders.remove(0).getAsJsonObject();
            po.addProperty("Id", srv.nextId(TABLE));
            for (JsonObject l : rows(po.getAsJsonArray("Items"))) itemData(srv, l);
            t.add(po);
        }
        return t;
    }

    static JsonObject sheet(StubServer srv, JsonObject body, long id) {
        for (JsonObject m : rows(sheets(srv))) {
            if (lng(m, "Id") == id && mine(srv, body, m)) return m;
        }
        return null;
    }

    static String type(JsonObject m) {
        return str(m, "SheetType");
    }

    /** "PI" and "RO" from the codes or the names the screens use. */
    static String type(String transNo) {
        String t = transNo.trim();
        if ("收货单".equals(t) || "PI".equalsIgnoreCase(t)) return "PI";
        if ("退货单".equals(t) || "RO".equalsIgnoreCase(t)) return "RO";
        if ("采购订单".equals(t) || "PO".equalsIgnoreCase(t)) return "PO";
        return "";
    }

    /**
     * A sheet head as the screens read it: the standard edition names status and kind in words
     * (未审核/已审核, 收货单/退货单/采购订单), the Ls edition by code (0/1, PI/RO/PO).
     */
    static JsonObject view(JsonObject m, boolean std) {
        JsonObject o = head(m, "Items");
        if (std) {
            o.addProperty("Status", "1".equals(str(m, "Status")) ? "已审核" : "未审核");
            String t = type(m);
            o.addProperty("TransNo", "PI".equals(t) ? "收货单" : "RO".equals(t) ? "退货单" : "采购订单");
        }
        return o;
    }

    static boolean filters(JsonObject body, JsonObject m) {
        String st = str(body, "Status");
        if (!st.isEmpty() && !"2".equals(st) && !(st.equals(str(m, "Status")) || st.equals("1".equals(str(m, "Status")) ? "已审核" : "未审核"))) return false;
        if (lng(body, "VendorId") != 0 && lng(body, "VendorId") != lng(m, "VendorId")) return false;
        if (lng(body, "BranchId") != 0 && lng(body, "BranchId") != lng(m, "BranchId")) return false;
        if (lng(body, "WorkerId") != 0 && lng(body, "WorkerId") != lng(m, "WorkerId")) return false;
        return dateAndNo(body, m);
    }

    /** Standard list: receive and return sheets (PageIndex from 0), or (IsPO) the approved sheets of the SheetType asked for (purchase orders if none) to refer to (from 1, 0 too). */
    static JsonObject selectSheets(JsonObject body, StubServer srv) {
        boolean po = "true".equalsIgnoreCase(str(body, "IsPO"));
        String want = type(str(body, "SheetType"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : rows(sheets(srv))) {
            if (!mine(srv, body, m)) continue;
            if (po ? !"1".equals(str(m, "Status")) || want.isEmpty() && !"PO".equals(type(m)) : "PO".equals(type(m))) continue;
            if (!want.isEmpty() && !want.equals(type(m))) continue;
            if (!filters(body, m)) continue;
            found.add(view(m, true));
        }
        int size = (int) lng(body, "PageSize");
        JsonObject r = ok();
        r.addProperty("TotalPages", size <= 0 ? 1 : (found.size() + size - 1) / size);
        r.add("StockSheets", page(found, (int) (po ? Math.max(1, lng(body, "PageIndex")) - 1 : lng(body, "PageIndex")), size));
        return r;
    }

    static JsonObject lsList(JsonObject body, StubServer srv) {
        String want = type(str(body, "TransNo"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : rows(sheets(srv))) {
            if (!mine(srv, body, m) || "PO".equals(type(m))) continue;
            if (!want.isEmpty() && !want.equals(type(m))) continue;
            if (!filters(body, m)) continue;
            found.add(head(m, "Items"));
        }
        JsonObject r = ok();
        r.addProperty("TotalCount", found.size());
        r.add("Sheets", page(found, (int) lng(body, "PageNumber"), (int) lng(body, "PageSize")));
        return r;
    }

    static JsonObject get(JsonObject body, StubServer srv, long id, boolean std) {
        JsonObject m = sheet(srv, body, id);
        if (m == null) return refuse("单据不存在");
        JsonObject r = ok();
        r.add("Master", view(m, std));
        r.add("Items", m.get("Items").deepCopy());
        return r;
    }

    static JsonObject save(JsonObject body, StubServer srv, boolean std) {
        JsonObject sent = obj(body, "Master");
        long id = lng(sent, "Id");
        JsonObject m;
        JsonArray all = sheets(srv);
        if (id == 0) {
            String type = type(str(sent, "TransNo"));
            if (!"PI".equals(type) && !"RO".equals(type)) return refuse("单据类型错误");
            JsonObject vendor = srv.find("Vendors", "Id", lng(sent, "VendorId"));
            if (vendor == null) return refuse("请选择供应商");
            m = new JsonObject();
            m.addProperty("Id", srv.nextId(TABLE));
            m.addProperty("SheetType", type);
            m.addProperty("SheetNo", sheetNo(srv, TABLE, type));
            m.addProperty("TransNo", type);
            m.addProperty("IO", "PI".equals(type) ? "I" : "O");
            long branch = branchId(srv, body);
            m.addProperty("BranchId", branch);
            m.addProperty("BranchName", branchName(srv, branch));
            m.addProperty("VendorId", lng(vendor, "Id"));
            m.addProperty("VendorCode", str(vendor, "Code"));
            m.addProperty("VendorName", str(vendor, "Name"));
            m.addProperty("VoucherNo", str(sent, "VoucherNo"));
            stampNew(srv, body, m);
            m.addProperty("Status", "0");
            m.add("Items", new JsonArray());
        } else {
            m = sheet(srv, body, id);
            if (m == null) return refuse("单据不存在");
            if ("1".equals(str(m, "Status"))) return refuse("单据已审核，不能修改");
            m.addProperty("ModifiedCount", lng(m, "ModifiedCount") + 1);
        }
        m.addProperty("Memo", str(sent, "Memo"));
        m.addProperty("ValidDate", str(sent, "ValidDate"));
        m.addProperty("WorkerId", lng(sent, "WorkerId"));
        m.addProperty("WorkerName", str(sent, "WorkerName"));
        JsonArray lines = m.getAsJsonArray("Items");
        applyLines(srv, lines, arr(body, "AddedItems"), arr(body, "ModifiedItems"), arr(body, "DeletedItems"));
        if (lines.size() == 0) return refuse("单据没有商品");
        for (JsonObject l : rows(lines)) {
            JsonObject item = itemData(srv, l);
            // A line sent without a price (its operator has no in-price grant) is priced at the item's purchase price.
            if (dbl(l, "Price") != 0) continue;
            double price = dbl(item, "PurcPrice");
            l.addProperty("Price", price);
            l.addProperty("Amount", round2(dbl(l, "Qty") * price));
        }
        m.addProperty("Amount", sum(lines, "Amount"));
        if (id == 0) all.add(m);
        JsonObject r = ok();
        r.add("Master", view(m, std));
        r.add("Detail", lines.deepCopy());
        return r;
    }

    static JsonObject approve(JsonObject body, StubServer srv) {
        JsonObject m = sheet(srv, body, lng(body, "Id"));
        if (m == null) return refuse("单据不存在");
        String want = type(str(body, field(body, "SheetType") != null ? "SheetType" : "TransNo"));
        if (!want.isEmpty() && !want.equals(type(m))) return refuse("单据类型不符");
        if ("1".equals(str(m, "Status"))) return refuse("单据已审核");
        if (lng(m, "ModifiedCount") != lng(body, "ModifiedCount")) return refuse("单据已被修改，请刷新后再审核");
        stampApproved(srv, body, m);
        m.addProperty("Status", "1");
        moveStock(srv, tenant(srv, body), lng(m, "BranchId"), m.getAsJsonArray("Items"), "PI".equals(type(m)) ? 1 : -1);
        JsonObject r = ok();
        for (String k : new String[]{"ApproverId", "ApproverName", "ApproveDate"}) r.add(k, m.get(k));
        return r;
    }

    static JsonObject delete(JsonObject body, StubServer srv) {
        JsonObject m = sheet(srv, body, lng(body, "Id"));
        if (m == null) return refuse("单据不存在");
        if ("1".equals(str(m, "Status"))) return refuse("已审核的单据不能删除");
        JsonArray t = srv.table(TABLE);
        for (int i = 0; i < t.size(); i++) {
            if (t.get(i) == m) {
                t.remove(i);
                break;
            }
        }
        return ok();
    }

    /** Ls: the approved sheets a new sheet can refer to: purchase orders for a receive sheet ("PI"), receive sheets for a return ("RO"). */
    static JsonObject refSheets(JsonObject body, StubServer srv) {
        String ref = "PI".equals(type(str(body, "TransNo"))) ? "PO" : "PI";
        JsonArray out = new JsonArray();
        for (JsonObject m : rows(sheets(srv))) {
            if (!mine(srv, body, m) || !ref.equals(type(m)) || !"1".equals(str(m, "Status"))) continue;
            JsonObject o = head(m, "Items");
            o.addProperty("TransStatus", "已审核");
            out.add(o);
        }
        JsonObject r = ok();
        r.add("Datas", out);
        return r;
    }

    static JsonObject refSheet(JsonObject body, StubServer srv) {
        JsonObject m = null;
        for (JsonObject o : rows(sheets(srv))) {
            if (mine(srv, body, o) && str(o, "SheetNo").equals(str(body, "SheetNo"))) m = o;
        }
        if (m == null) return refuse("单据不存在");
        if (!"1".equals(str(m, "Status"))) return refuse("单据未审核，不能引用");
        return get(body, srv, lng(m, "Id"), false);
    }

    /** The purchase price of each item: the vendor contract price of the seed, else the item's. */
    static JsonObject price(JsonObject body, StubServer srv) {
        JsonArray items = new JsonArray();
        for (JsonElement e : arr(body, "ItemIds")) {
            JsonObject item = srv.find("Items", "Id", e.getAsLong());
            if (item == null) continue;
            double price = dbl(item, "PurcPrice");
            for (JsonObject iv : rows(srv.table("ItemVendors"))) {
                if (lng(iv, "ItemId") == e.getAsLong()) price = dbl(iv, "ContractPrice");
            }
            JsonObject o = new JsonObject();
            o.addProperty("ItemId", e.getAsLong());
            o.addProperty("Price", price);
            items.add(o);
        }
        JsonObject r = ok();
        r.add("Items", items);
        return r;
    }
}
