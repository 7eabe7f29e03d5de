/*
 * The stock endpoints of the stub server (stand-in for the app's cloud server): stock queries by
 * branch, category, brand, vendor or code, stock-check sheets of the standard edition (list,
 * detail, save, approve, delete) and of the "Ls" edition (check batches, their generated detail
 * and approval, check sheets against a batch). This part's own tables: "Stocks" (stock by
 * branch and item, from the seed), "StockChecks" (standard sheets), "CheckBatches" and
 * "LsStockChecks" (Ls batches and sheets). An approved check sets the stock to the counted
 * quantity.
 */
package com.taltetro.stub.api;

import static com.taltetro.stub.api.GoodsApi.dbl;
import static com.taltetro.stub.api.GoodsApi.matches;
import static com.taltetro.stub.api.GoodsApi.num;
import static com.taltetro.stub.api.GoodsApi.ok;
import static com.taltetro.stub.api.GoodsApi.rows;
import static com.taltetro.stub.api.GoodsApi.str;
import static com.taltetro.stub.api.GoodsApi.tenantId;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltetro.stub.StubServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class StockApi {

    private StockApi() {
    }

    private static final String[] RANGE_NAMES = {"单品盘点", "类别盘点", "品牌盘点", "全场盘点"};

    public static void install(StubServer s) {
        s.on("client/clientitems/stockqty", StockApi::stockQty);
        s.on("client/clientitems/stockqtys", StockApi::stockQtys);
        s.on("client/clientitems/getItemsQty", StockApi::itemsLike);
        s.on("client/clientitems/SelsectItemStockQty", StockApi::itemExact);
        s.on("client/clientitems/GetScreen", StockApi::screen);
        s.on("client/ClientStockCheck/GetPeople", StockApi::people);
        s.on("client/ClientStockCheck/ItemCRSheet", StockApi::sheetList);
        s.on("client/ClientStockCheck/SheetGet", StockApi::sheetGet);
        s.on("client/ClientStockCheck/save", StockApi::sheetSave);
        s.on("client/ClientStockCheck/approve", StockApi::sheetApprove);
        s.on("client/ClientStockCheck/delete", StockApi::sheetDelete);
        s.on("client/clientstockcheck/queryallsheet", StockApi::lsSheetList);
        s.on("client/clientstockcheck/querysheet", StockApi::lsSheetGet);
        s.on("client/clientstockcheck/savesheet", StockApi::lsSheetSave);
        s.on("client/clientstockcheck/deletesheet", StockApi::lsSheetDelete);
        s.on("client/clientbatchno/createbatchno", StockApi::batchCreate);
        s.on("client/clientbatchno/querybatchno", StockApi::batchList);
        s.on("client/clientbatchno/querybatchnodetail", StockApi::batchDetail);
        s.on("client/clientbatchno/GenerateDetail", StockApi::batchGenerate);
        s.on("client/clientbatchno/ApproveBatchNo", StockApi::batchApprove);
        s.on("client/clientbatchno/ApproveQuery", StockApi::batchApproveQuery);
        s.on("client/clientbatchno/deletebatchno", StockApi::batchDelete);
    }

    // ---- stock ----

    static double qty(StubServer srv, long branch, long itemId) {
        JsonObject r = stockRow(srv, branch, itemId, false);
        return r == null ? 0 : dbl(r, "Qty");
    }

    static void addQty(StubServer srv, long branch, long itemId, double add) {
        JsonObject r = stockRow(srv, branch, itemId, true);
        r.addProperty("Qty", dbl(r, "Qty") + add);
    }

    static void setQty(StubServer srv, long branch, long itemId, double q) {
        stockRow(srv, branch, itemId, true).addProperty("Qty", q);
    }

    private static JsonObject stockRow(StubServer srv, long branch, long itemId, boolean create) {
        for (JsonElement e : srv.table("Stocks")) {
            JsonObject r = e.getAsJsonObject();
            if (num(r, "BranchId") == branch && num(r, "ItemId") == itemId) return r;
        }
        if (!create) return null;
        JsonObject r = new JsonObject();
        r.addProperty("BranchId", branch);
        r.addProperty("ItemId", itemId);
        r.addProperty("Qty", 0.0);
        srv.table("Stocks").add(r);
        return r;
    }

    /** Branch ids the request names (a list, or -1 for all), else the session's branch. */
    private static List<Long> branches(JsonObject body, StubServer srv) {
        long tenant = tenantId(body, srv);
        Set<Long> ids = ids(str(body, "BranchIds"));
        List<Long> out = new ArrayList<>();
        if (ids.isEmpty()) {
            out.add(srv.session(body).get("BranchId").getAsLong());
        } else {
            for (JsonObject b : rows(srv, "Branches", tenant))
                if (ids.contains(-1L) || ids.contains(num(b, "Id"))) out.add(num(b, "Id"));
        }
        return out;
    }

    private static double qty(StubServer srv, List<Long> branches, long itemId) {
        double q = 0;
        for (long b : branches) q += qty(srv, b, itemId);
        return q;
    }

    /** The till's item look-up: items whose code, name or mnemonic hold the text, with stock. */
    private static JsonObject stockQty(JsonObject body, StubServer srv) {
        long tenant = tenantId(body, srv);
        String code = str(body, "ItemCode").trim();
        List<Long> branch = branches(body, srv);
        JsonArray stocks = new JsonArray();
        for (JsonObject it : rows(srv, "Items", tenant)) {
            if (code.isEmpty() || !matches(it, code)) continue;
            JsonObject o = stockOut(srv, it, qty(srv, branch, num(it, "Id")));
            JsonObject c = srv.find("Categories", "Id", num(it, "CategoryId"));
            o.addProperty("CategoryName", c == null ? "" : str(c, "Name"));
            o.addProperty("VipPrice", dbl(it, "VipPrice"));
            o.addProperty("SpecialPrice", specialPrice(srv, it));
            o.addProperty("Specification", str(it, "Specification"));
            o.addProperty("Qty", qty(srv, branch, num(it, "Id")));
            stocks.add(o);
        }
        JsonObject reply = ok();
        reply.addProperty("Count", stocks.size());
        reply.add("Stocks", stocks);
        return reply;
    }

    private static String specialPrice(StubServer srv, JsonObject it) {
        for (JsonElement e : srv.table("PromotionItems")) {
            JsonObject p = e.getAsJsonObject();
            if (num(p, "ItemId") == num(it, "Id") && !str(p, "SpecialPrice").isEmpty())
                return str(p, "SpecialPrice");
        }
        return "";
    }

    /** The stock list: one row per item with its stock in the chosen branches, a page at a time. */
    private static JsonObject stockQtys(JsonObject body, StubServer srv) {
        long tenant = tenantId(body, srv);
        List<Long> branch = branches(body, srv);
        Set<Long> cats = ids(str(body, "CategoryIds"));
        Set<Long> brands = ids(str(body, "BrandIds"));
        Set<Long> vendors = ids(str(body, "VendorIds"));
        cats.remove(-1L);
        brands.remove(-1L);
        vendors.remove(-1L);
        String code = str(body, "ItemCode");
        List<JsonObject> hits = new ArrayList<>();
        double cost = 0, sale = 0;
        for (JsonObject it : rows(srv, "Items", tenant)) {
            if (!cats.isEmpty() && !cats.contains(num(it, "CategoryId"))) continue;
            if (!brands.isEmpty() && !brands.contains(num(it, "BrandId"))) continue;
            if (!vendors.isEmpty() && !vendors.contains(num(it, "VendorId"))) continue;
            if (!matches(it, code)) continue;
            double q = qty(srv, branch, num(it, "Id"));
            if ("1".equals(str(body, "StockState")) && q > 0) continue;
            if ("2".equals(str(body, "StockState")) && q <= 0) continue;
            JsonObject o = stockOut(srv, it, q);
            cost += dbl(o, "PurcCountPric");
            sale += dbl(o, "SaleCountPric");
            hits.add(o);
        }
        String sort = str(body, "ToSort");
        if (!sort.isEmpty()) {
            Comparator<JsonObject> by = Comparator.comparingDouble(o -> dbl(o, sort));
            if ("true".equalsIgnoreCase(str(body, "IsDesc")) || "1".equals(str(body, "IsDesc"))) by = by.reversed();
            hits.sort(by);
        }
        int size = body.has("PageSize") ? (int) num(body, "PageSize") : 30;
        if (size <= 0) size = 30;
        int page = Math.max(1, (int) num(body, "PageIndex")) - 1;
        JsonArray stocks = new JsonArray();
        for (int i = page * size; i < Math.min(hits.size(), (page + 1) * size); i++) stocks.add(hits.get(i));
        JsonObject reply = ok();
        reply.addProperty("TotalPrice", round(cost));
        reply.addProperty("TotalSalePrice", round(sale));
        reply.addProperty("TotalPages", (hits.size() + size - 1) / size);
        reply.add("Stocks", stocks);
        return reply;
    }

    /** Items whose code, name or mnemonic hold the text (or, for a scanned code, equal it). */
    private static JsonObject itemsLike(JsonObject body, StubServer srv) {
        long tenant = tenantId(body, srv);
        String code = str(body, "ItemCode").trim();
        boolean scan = "true".equalsIgnoreCase(str(body, "IsBarCode"));
        List<Long> branch = branches(body, srv);
        JsonArray list = new JsonArray();
        for (JsonObject it : rows(srv, "Items", tenant)) {
            if (code.isEmpty()) break;
            if (scan ? !hasCode(srv, it, code) : !matches(it, code)) continue;
            list.add(stockOut(srv, it, qty(srv, branch, num(it, "Id"))));
        }
        JsonObject reply = ok();
        reply.add("StockQtyList", list);
        return reply;
    }

    /** The item with exactly this code (or one of its extra codes), with its stock. */
    private static JsonObject itemExact(JsonObject body, StubServer srv) {
        long tenant = tenantId(body, srv);
        String code = str(body, "ItemCode").trim();
        List<Long> branch = branches(body, srv);
        JsonArray list = new JsonArray();
        for (JsonObject it : rows(srv, "Items", tenant)) {
            if (!hasCode(srv, it, code)) continue;
            JsonObject o = stockOut(srv, it, qty(srv, branch, num(it, "Id")));
            o.addProperty("RemainQty", dbl(o, "Qty"));
            list.add(o);
        }
        JsonObject reply = ok();
        reply.add("Stocks", list);
        return reply;
    }

    private static boolean hasCode(StubServer srv, JsonObject it, String code) {
        if (code.isEmpty()) return false;
        if (str(it, "ItemCode").equals(code)) return true;
        for (JsonElement e : srv.table("ItemMultcodes")) {
            JsonObject m = e.getAsJsonObject();
            if (num(m, "ItemId") == num(it, "Id") && str(m, "Code").equals(code)) return true;
        }
        return false;
    }

    private static JsonObject stockOut(StubServer srv, JsonObject it, double q) {
        JsonObject o = new JsonObject();
        o.addProperty("ItemId", num(it, "Id"));
        o.addProperty("ItemCode", str(it, "ItemCode"));
        o.addProperty("ItemName", str(it, "ItemName"));
        o.addProperty("ItemType", str(it, "ItemType"));
        o.addProperty("UnitName", str(it, "UnitName"));
        o.addProperty("SalePrice", dbl(it, "SalePrice"));
        o.addProperty("PurcPrice", dbl(it, "PurcPrice"));
        o.addProperty("PackFactor", it.has("PackFactor") ? dbl(it, "PackFactor") : 1.0);
        o.addProperty("Qty", q);
        o.addProperty("PurcCountPric", round(q * dbl(it, "PurcPrice")));
        o.addProperty("SaleCountPric", round(q * dbl(it, "SalePrice")));
        return o;
    }

    /** The advanced-filter choices of the stock query: categories, brands, branches, vendors. */
    private static JsonObject screen(JsonObject body, StubServer srv) {
        long tenant = tenantId(body, srv);
        JsonArray list = new JsonArray();
        for (JsonObject c : rows(srv, "Categories", tenant)) list.add(choice(num(c, "Id"), str(c, "Code"), str(c, "Name"), "类别"));
        for (JsonObject b : rows(srv, "Brands", tenant)) list.add(choice(num(b, "Id"), str(b, "Code"), str(b, "Name"), "品牌"));
        for (JsonObject b : rows(srv, "Branches", tenant)) list.add(choice(num(b, "Id"), str(b, "BranchCode"), str(b, "BranchName"), "门店"));
        for (JsonObject v : rows(srv, "Vendors", tenant)) list.add(choice(num(v, "Id"), str(v, "Code"), str(v, "Name"), "供应商"));
        JsonObject reply = ok();
        reply.add("ScreenList", list);
        return reply;
    }

    /** The operators as makers ("1") and approvers ("2") for the sheet filter. */
    private static JsonObject people(JsonObject body, StubServer srv) {
        long tenant = tenantId(body, srv);
        JsonArray list = new JsonArray();
        for (String sign : new String[]{"1", "2"})
            for (JsonObject op : rows(srv, "Operators", tenant))
                list.add(choice(num(op, "Id"), str(op, "Code"), str(op, "Name"), sign));
        JsonObject reply = ok();
        reply.add("ScreenList", list);
        return reply;
    }

    private static JsonObject choice(long id, String code, String name, String sign) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", id);
        o.addProperty("Code", code);
        o.addProperty("Name", name);
        o.addProperty("Sign", sign);
        return o;
    }

    // ---- stock-check sheets (standard edition) ----

    private static JsonObject sheetList(JsonObject body, StubServer srv) {
        long tenant = tenantId(body, srv);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject sh : rows(srv, "StockChecks", tenant)) {
            if (!passes(sh, body)) continue;
            double diff = dbl(sh, "DiffAmtSum");
            String ds = str(body, "DiffState");
            if ("1".equals(ds) && diff >= 0 || "2".equals(ds) && diff <= 0 || "3".equals(ds) && diff != 0) continue;
            hits.add(sh);
        }
        hits.sort(Comparator.comparing((JsonObject o) -> str(o, "OperDate")).reversed());
        int size = body.has("PageSize") ? (int) num(body, "PageSize") : 30;
        if (size <= 0) size = 30;
        int page = Math.max(1, (int) num(body, "PageIndex")) - 1;
        JsonArray list = new JsonArray();
        for (int i = page * size; i < Math.min(hits.size(), (page + 1) * size); i++) list.add(master(hits.get(i)));
        JsonObject reply = ok();
        reply.addProperty("TotalPages", (hits.size() + size - 1) / size);
        reply.add("StockCheckList", list);
        return reply;
    }

    /** Filters shared by the sheet and batch lists: number, dates, status, maker, approver. */
    private static boolean passes(JsonObject sh, JsonObject body) {
        String no = str(body, "SheetNo").trim();
        if (!no.isEmpty() && !str(sh, "SheetNo").contains(no)) return false;
        String day = str(sh, "OperDate");
        String from = str(body, body.has("BeginDate") ? "BeginDate" : "StartDate");
        String to = str(body, "EndDate");
        if (from.length() >= 10 && day.compareTo(from.substring(0, 10)) < 0) return false;
        if (to.length() >= 10 && day.substring(0, Math.min(10, day.length())).compareTo(to.substring(0, 10)) > 0) return false;
        String st = str(body, "Status");
        if (("0".equals(st) || "1".equals(st)) && !st.equals(str(sh, "Status"))) return false;
        if (!str(body, "OperId").isEmpty() && num(body, "OperId") != num(sh, "OperId")) return false;
        if (!str(body, "ApproverId").isEmpty() && num(body, "ApproverId") != num(sh, "ApproverId")) return false;
        return true;
    }

    private static JsonObject master(JsonObject sh) {
        JsonObject m = new JsonObject();
        for (String f : new String[]{"Id", "SheetNo", "OperDate", "Status", "BranchId", "BranchName",
                "OperId", "OperName", "ApproverId", "ApproverName", "ApproveDate", "DiffAmtSum",
                "DiffAmtSale", "ModifiedCount", "Memo", "CheckType"}) {
            JsonElement v = sh.get(f);
            m.add(f, v == null ? JsonNull.INSTANCE : v.deepCopy());
        }
        m.add("ApproveName", m.get("ApproverName"));
        return m;
    }

    private static JsonObject sheetGet(JsonObject body, StubServer srv) {
        JsonObject sh = srv.find("StockChecks", "Id", num(body, "Id"));
        if (sh == null) return StubServer.error("盘点单不存在");
        JsonObject reply = ok();
        reply.add("Master", master(sh));
        reply.add("Items", sh.getAsJsonArray("Detail").deepCopy());
        return reply;
    }

    /** A new or changed sheet: the added, changed and deleted rows apply to its detail. */
    private static JsonObject sheetSave(JsonObject body, StubServer srv) {
        JsonObject in = body.has("Master") && body.get("Master").isJsonObject() ? body.getAsJsonObject("Master") : new JsonObject();
        JsonObject session = srv.session(body);
        JsonObject sh = num(in, "Id") > 0 ? srv.find("StockChecks", "Id", num(in, "Id")) : null;
        if (num(in, "Id") > 0 && sh == null) return StubServer.error("盘点单不存在");
        if (sh != null && num(sh, "Status") == 1) return StubServer.error("盘点单已审核，不能修改");
        if (sh != null && num(in, "ModifiedCount") != num(sh, "ModifiedCount"))
            return StubServer.error("盘点单已被修改，请刷新后再保存");
        if (sh == null) {
            sh = newSheet(srv, "StockChecks", "PD", session);
            sh.addProperty("CheckType", str(in, "CheckType"));
            sh.addProperty("DiffAmtSum", 0.0);
            sh.addProperty("DiffAmtSale", 0.0);
            srv.table("StockChecks").add(sh);
        }
        sh.addProperty("Memo", str(in, "Memo"));
        applyRows(srv, sh, body);
        long branch = num(sh, "BranchId");
        double diffQty = 0, diffSale = 0;
        for (JsonElement e : sh.getAsJsonArray("Detail")) {
            JsonObject d = e.getAsJsonObject();
            double stock = qty(srv, branch, num(d, "ItemId"));
            d.addProperty("StockQty", stock);
            d.addProperty("DiffQty", dbl(d, "CheckQty") - stock);
            d.addProperty("DiffAmtSale", round((dbl(d, "CheckQty") - stock) * dbl(d, "SalePrice")));
            diffQty += dbl(d, "DiffQty");
            diffSale += dbl(d, "DiffAmtSale");
        }
        sh.addProperty("DiffAmtSum", diffQty);
        sh.addProperty("DiffAmtSale", round(diffSale));
        sh.addProperty("ModifiedCount", num(sh, "ModifiedCount") + 1);
        JsonObject reply = ok();
        reply.add("Master", master(sh));
        reply.add("Detail", sh.getAsJsonArray("Detail").deepCopy());
        return reply;
    }

    /** Approval: the sheet's branch stock of each counted item becomes the counted quantity. */
    private static JsonObject sheetApprove(JsonObject body, StubServer srv) {
        JsonObject sh = srv.find("StockChecks", "Id", num(body, "Id"));
        if (sh == null) return StubServer.error("盘点单不存在");
        if (num(sh, "Status") == 1) return StubServer.error("盘点单已审核");
        if (num(body, "ModifiedCount") != num(sh, "ModifiedCount"))
            return StubServer.error("盘点单已被修改，请刷新后再审核");
        if (sh.getAsJsonArray("Detail").size() == 0) return StubServer.error("盘点单没有商品，不能审核");
        approve(srv, sh, body, num(sh, "BranchId"));
        JsonObject reply = ok();
        reply.addProperty("ApproverId", str(sh, "ApproverId"));
        reply.addProperty("ApproverName", str(sh, "ApproverName"));
        reply.addProperty("ApproveDate", str(sh, "ApproveDate"));
        return reply;
    }

    private static JsonObject sheetDelete(JsonObject body, StubServer srv) {
        JsonObject sh = srv.find("StockChecks", "Id", num(body, "Id"));
        if (sh == null) return StubServer.error("盘点单不存在");
        if (num(sh, "Status") == 1) return StubServer.error("盘点单已审核，不能删除");
        srv.table("StockChecks").remove(sh);
        return ok();
    }

    private static JsonObject newSheet(StubServer srv, String table, String prefix, JsonObject session) {
        JsonObject sh = new JsonObject();
        long id = srv.nextId(table);
        String now = now();
        sh.addProperty("Id", id);
        sh.addProperty("TenantId", session.get("TenantId").getAsLong());
        sh.addProperty("SheetNo", prefix + now.substring(0, 10).replace("-", "") + String.format(Locale.ROOT, "%04d", id));
        sh.addProperty("OperDate", now);
        sh.addProperty("Status", 0);
        long branch = session.get("BranchId").getAsLong();
        JsonObject b = srv.find("Branches", "Id", branch);
        sh.addProperty("BranchId", branch);
        sh.addProperty("BranchName", b == null ? "" : str(b, "BranchName"));
        JsonObject op = srv.find("Operators", "Id", session.get("OperatorId").getAsLong());
        sh.addProperty("OperId", num(op, "Id"));
        sh.addProperty("OperName", str(op, "Name"));
        sh.addProperty("ApproverId", "");
        sh.addProperty("ApproverName", "");
        sh.addProperty("ApproveDate", "");
        sh.addProperty("ModifiedCount", 0);
        sh.addProperty("Memo", "");
        sh.add("Detail", new JsonArray());
        return sh;
    }

    /** Applies AddedItems, ModifiedItems and DeletedItems to a sheet's detail (rows by item). */
    private static void applyRows(StubServer srv, JsonObject sh, JsonObject body) {
        JsonArray detail = sh.getAsJsonArray("Detail");
        for (String key : new String[]{"DeletedItems", "AddedItems", "ModifiedItems"}) {
            JsonElement arr = body.get(key);
            if (arr == null || !arr.isJsonArray()) continue;
            for (JsonElement e : arr.getAsJsonArray()) {
                JsonObject in = e.getAsJsonObject();
                long itemId = num(in, "ItemId");
                JsonObject row = null;
                for (JsonElement d : detail)
                    if (num(d.getAsJsonObject(), "ItemId") == itemId) row = d.getAsJsonObject();
                if ("DeletedItems".equals(key)) {
                    if (row != null) detail.remove(row);
                    continue;
                }
                JsonObject it = srv.find("Items", "Id", itemId);
                if (it == null) continue;
                if (row == null) {
                    row = new JsonObject();
                    long next = 1;
                    for (JsonElement d : detail) next = Math.max(next, num(d.getAsJsonObject(), "Id") + 1);
                    row.addProperty("Id", num(sh, "Id") * 1000 + next);
                    row.addProperty("RowNo", detail.size() + 1);
                    detail.add(row);
                }
                row.addProperty("ItemId", itemId);
                row.addProperty("ItemCode", str(it, "ItemCode"));
                row.addProperty("ItemName", str(it, "ItemName"));
                row.addProperty("UnitName", str(it, "UnitName"));
                row.addProperty("ItemType", str(it, "ItemType"));
                row.addProperty("SalePrice", dbl(it, "SalePrice"));
                row.addProperty("CostPrice", dbl(it, "PurcPrice"));
                double pack = dbl(in, "PackFactor") > 0 ? dbl(in, "PackFactor") : 1;
                row.addProperty("PackFactor", pack);
                row.addProperty("CheckQty", dbl(in, "CheckQty"));
                row.addProperty("LargeQty", dbl(in, "LargeQty"));
                row.addProperty("Memo", str(in, "Memo"));
            }
        }
    }

    private static void approve(StubServer srv, JsonObject sh, JsonObject body, long branch) {
        JsonObject op = srv.find("Operators", "Id", srv.session(body).get("OperatorId").getAsLong());
        for (JsonElement e : sh.getAsJsonArray("Detail")) {
            JsonObject d = e.getAsJsonObject();
            setQty(srv, branch, num(d, "ItemId"), dbl(d, "CheckQty"));
        }
        sh.addProperty("Status", 1);
        sh.addProperty("ApproverId", num(op, "Id"));
        sh.addProperty("ApproverName", str(op, "Name"));
        sh.addProperty("ApproveDate", now());
    }

    // ---- Ls edition: check sheets against a batch ----

    private static JsonObject lsSheetOut(StubServer srv, JsonObject sh) {
        JsonObject m = master(sh);
        m.addProperty("CheckId", num(sh, "CheckId"));
        JsonObject batch = srv.find("CheckBatches", "Id", num(sh, "CheckId"));
        m.addProperty("CheckBatchNo", batch == null ? "" : str(batch, "SheetNo"));
        int range = batch == null ? 0 : (int) num(batch, "CheckRange");
        m.addProperty("CheckRange", RANGE_NAMES[Math.max(0, Math.min(3, range))]);
        m.addProperty("CheckDetail", batch == null ? "[]" : str(batch, "CheckDetail"));
        return m;
    }

    private static JsonObject lsSheetList(JsonObject body, StubServer srv) {
        long tenant = tenantId(body, srv);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject sh : rows(srv, "LsStockChecks", tenant)) if (passes(sh, body)) hits.add(sh);
        hits.sort(Comparator.comparing((JsonObject o) -> str(o, "OperDate")).reversed());
        int size = body.has("PageSize") ? (int) num(body, "PageSize") : 30;
        if (size <= 0) size = 30;
        int page = Math.max(0, (int) num(body, "PageIndex"));
        JsonArray list = new JsonArray();
        for (int i = page * size; i < Math.min(hits.size(), (page + 1) * size); i++) list.add(lsSheetOut(srv, hits.get(i)));
        JsonObject reply = ok();
        reply.addProperty("TotalCount", hits.size());
        reply.add("Sheets", list);
        return reply;
    }

    private static JsonObject lsSheetGet(JsonObject body, StubServer srv) {
        JsonObject sh = own(srv, body, "LsStockChecks", num(body, "SheetId"));
        if (sh == null) return fail("盘点单不存在");
        JsonObject reply = ok();
        reply.add("Master", lsSheetOut(srv, sh));
        reply.add("Detail", sh.getAsJsonArray("Detail").deepCopy());
        return reply;
    }

    /** A check sheet belongs to an unapproved batch; its rows are the counted items. */
    private static JsonObject lsSheetSave(JsonObject body, StubServer srv) {
        JsonObject in = body.has("Master") && body.get("Master").isJsonObject() ? body.getAsJsonObject("Master") : new JsonObject();
        JsonObject sh = num(in, "Id") > 0 ? own(srv, body, "LsStockChecks", num(in, "Id")) : null;
        if (num(in, "Id") > 0 && sh == null) return fail("盘点单不存在");
        if (sh != null && num(sh, "Status") == 1) return fail("盘点单已审核，不能修改");
        if (sh != null && num(in, "ModifiedCount") != num(sh, "ModifiedCount")) return fail("盘点单已被修改，请刷新后再保存");
        long checkId = sh != null ? num(sh, "CheckId") : num(in, "CheckId");
        JsonObject batch = own(srv, body, "CheckBatches", checkId);
        if (batch == null) return fail("请选择盘点批号");
        if (num(batch, "Status") == 1) return fail("盘点批号已审核");
        if (sh == null) {
            sh = newSheet(srv, "LsStockChecks", "PD", srv.session(body));
            sh.addProperty("CheckId", checkId);
            srv.table("LsStockChecks").add(sh);
        }
        sh.addProperty("Memo", str(in, "Memo"));
        applyRows(srv, sh, body);
        sh.addProperty("ModifiedCount", num(sh, "ModifiedCount") + 1);
        JsonObject reply = ok();
        reply.addProperty("SheetId", num(sh, "Id"));
        reply.addProperty("SheetNo", str(sh, "SheetNo"));
        reply.addProperty("OperDate", str(sh, "OperDate"));
        reply.addProperty("ModifiedCount", num(sh, "ModifiedCount"));
        return reply;
    }

    private static JsonObject lsSheetDelete(JsonObject body, StubServer srv) {
        List<JsonObject> gone = new ArrayList<>();
        for (long id : idList(body, "SheetIds")) {
            JsonObject sh = own(srv, body, "LsStockChecks", id);
            if (sh == null) continue;
            if (num(sh, "Status") == 1) return fail("盘点单已审核，不能删除：" + str(sh, "SheetNo"));
            gone.add(sh);
        }
        for (JsonObject sh : gone) srv.table("LsStockChecks").remove(sh);
        return ok();
    }

    // ---- Ls edition: check batches ----

    private static JsonObject batchCreate(JsonObject body, StubServer srv) {
        long tenant = tenantId(body, srv);
        int range = (int) num(body, "CheckRange");
        JsonArray detail = parseArray(str(body, "CheckDetail"));
        if ((range == 1 || range == 2) && detail.size() == 0) return fail("请选择盘点范围");
        JsonObject reply = ok();
        if ("true".equalsIgnoreCase(str(body, "ValidNoApproved"))) {
            for (JsonObject b : rows(srv, "CheckBatches", tenant)) {
                if (num(b, "Status") == 0) {
                    reply.addProperty("Message", "存在未审核的批号是否继续新增,请确认?");
                    reply.add("SheetNo", JsonNull.INSTANCE);
                    reply.add("SheetId", JsonNull.INSTANCE);
                    return reply;
                }
            }
        }
        JsonObject b = newSheet(srv, "CheckBatches", "PC", srv.session(body));
        b.addProperty("CheckRange", range);
        b.addProperty("CheckDetail", detail.toString());
        b.addProperty("Memo", str(body, "Memo"));
        b.addProperty("Generated", false);
        srv.table("CheckBatches").add(b);
        reply.addProperty("SheetNo", str(b, "SheetNo"));
        reply.addProperty("SheetId", num(b, "Id"));
        return reply;
    }

    private static JsonObject batchList(JsonObject body, StubServer srv) {
        long tenant = tenantId(body, srv);
        JsonArray data = new JsonArray();
        for (JsonObject b : rows(srv, "CheckBatches", tenant)) {
            if (!passes(b, body)) continue;
            String memo = str(body, "Memo").trim();
            if (!memo.isEmpty() && !str(b, "Memo").contains(memo)) continue;
            String range = str(body, "CheckRange");
            if (!range.isEmpty() && num(body, "CheckRange") >= 0 && num(body, "CheckRange") != num(b, "CheckRange")) continue;
            JsonObject o = master(b);
            o.addProperty("CheckRange", num(b, "CheckRange"));
            o.addProperty("CheckDetail", str(b, "CheckDetail"));
            data.add(o);
        }
        JsonObject reply = ok();
        reply.add("Data", data);
        return reply;
    }

    private static JsonObject batchDetail(JsonObject body, StubServer srv) {
        JsonObject b = own(srv, body, "CheckBatches", num(body, "SheetId"));
        if (b == null) return fail("盘点批号不存在");
        JsonObject reply = ok();
        reply.addProperty("SheetId", num(b, "Id"));
        reply.addProperty("SheetNo", str(b, "SheetNo"));
        reply.addProperty("OperDate", str(b, "OperDate"));
        reply.addProperty("CheckRange", num(b, "CheckRange"));
        // "1" approved, "0" detail generated and waiting for approval, "-1" no detail yet
        boolean generated = b.has("Generated") && b.get("Generated").getAsBoolean();
        reply.addProperty("Status", num(b, "Status") == 1 ? "1" : generated ? "0" : "-1");
        reply.add("BatchNoDetail", b.getAsJsonArray("Detail").deepCopy());
        return reply;
    }

    /**
     * The batch's difference list: every item in the batch's range (single items: the counted
     * ones) with its stock and the sum counted on the batch's sheets (0 where nothing was counted).
     */
    private static JsonObject batchGenerate(JsonObject body, StubServer srv) {
        JsonObject b = own(srv, body, "CheckBatches", num(body, "SheetId"));
        if (b == null) return fail("盘点批号不存在");
        if (num(b, "Status") == 1) return fail("盘点批号已审核");
        long tenant = num(b, "TenantId");
        Map<Long, Double> counted = new LinkedHashMap<>();
        for (JsonObject sh : rows(srv, "LsStockChecks", tenant)) {
            if (num(sh, "CheckId") != num(b, "Id")) continue;
            for (JsonElement e : sh.getAsJsonArray("Detail")) {
                JsonObject d = e.getAsJsonObject();
                counted.merge(num(d, "ItemId"), dbl(d, "CheckQty"), Double::sum);
            }
        }
        if (counted.isEmpty()) return fail("该批号下没有盘点单");
        int range = (int) num(b, "CheckRange");
        Set<Long> ids = new HashSet<>();
        for (JsonElement e : parseArray(str(b, "CheckDetail"))) ids.add(num(e.getAsJsonObject(), "Id"));
        JsonArray detail = new JsonArray();
        for (JsonObject it : rows(srv, "Items", tenant)) {
            long id = num(it, "Id");
            boolean in = range == 3
                    || range == 1 && ids.contains(num(it, "CategoryId"))
                    || range == 2 && ids.contains(num(it, "BrandId"))
                    || range == 0 && counted.containsKey(id);
            if (!in || "N".equals(str(it, "IsStock"))) continue;
            JsonObject d = new JsonObject();
            d.addProperty("ItemId", id);
            d.addProperty("ItemCode", str(it, "ItemCode"));
            d.addProperty("ItemName", str(it, "ItemName"));
            d.addProperty("StockQty", qty(srv, num(b, "BranchId"), id));
            d.addProperty("CostPrice", dbl(it, "PurcPrice"));
            d.addProperty("CheckQty", counted.getOrDefault(id, 0.0));
            d.addProperty("Memo", counted.containsKey(id) ? "" : "未盘点");
            d.addProperty("IsChangeStock", "Y");
            detail.add(d);
        }
        b.add("Detail", detail);
        b.addProperty("Generated", true);
        return ok();
    }

    /** Approval of a batch sets its stock to the counts and approves its sheets; ApproveQuery reports it. */
    private static JsonObject batchApprove(JsonObject body, StubServer srv) {
        JsonObject b = own(srv, body, "CheckBatches", num(body, "SheetId"));
        if (b == null) return fail("盘点批号不存在");
        if (num(b, "Status") == 1) {
            b.addProperty("ApproveFlag", "error");
            b.addProperty("ProgressTitle", "盘点批号已审核");
        } else if (!b.get("Generated").getAsBoolean() || b.getAsJsonArray("Detail").size() == 0) {
            b.addProperty("ApproveFlag", "error");
            b.addProperty("ProgressTitle", "请先生成盘点差异");
        } else {
            JsonObject detailOnly = new JsonObject();
            JsonArray rowsToApply = new JsonArray();
            for (JsonElement e : b.getAsJsonArray("Detail"))
                if ("Y".equals(str(e.getAsJsonObject(), "IsChangeStock"))) rowsToApply.add(e);
            detailOnly.add("Detail", rowsToApply);
            approve(srv, detailOnly, body, num(b, "BranchId"));
            b.addProperty("Status", 1);
            b.addProperty("ApproverId", num(detailOnly, "ApproverId"));
            b.addProperty("ApproverName", str(detailOnly, "ApproverName"));
            b.addProperty("ApproveDate", str(detailOnly, "ApproveDate"));
            for (JsonObject sh : rows(srv, "LsStockChecks", num(b, "TenantId"))) {
                if (num(sh, "CheckId") != num(b, "Id")) continue;
                sh.addProperty("Status", 1);
                sh.addProperty("ApproverId", num(b, "ApproverId"));
                sh.addProperty("ApproverName", str(b, "ApproverName"));
                sh.addProperty("ApproveDate", str(b, "ApproveDate"));
            }
            b.addProperty("ApproveFlag", "success");
            b.addProperty("ProgressTitle", "审核完成");
        }
        return ok();
    }

    private static JsonObject batchApproveQuery(JsonObject body, StubServer srv) {
        JsonObject b = own(srv, body, "CheckBatches", num(body, "SheetId"));
        if (b == null) return fail("盘点批号不存在");
        JsonObject reply = ok();
        reply.addProperty("ApproveFlag", b.has("ApproveFlag") ? str(b, "ApproveFlag") : "doing");
        reply.addProperty("ProgressTitle", b.has("ProgressTitle") ? str(b, "ProgressTitle") : "审核中");
        return reply;
    }

    private static JsonObject batchDelete(JsonObject body, StubServer srv) {
        List<JsonObject> gone = new ArrayList<>();
        for (long id : idList(body, "SheetIds")) {
            JsonObject b = own(srv, body, "CheckBatches", id);
            if (b == null) continue;
            if (num(b, "Status") == 1) return fail("盘点批号已审核，不能删除");
            gone.add(b);
        }
        for (JsonObject b : gone) {
            srv.table("CheckBatches").remove(b);
            Iterator<JsonElement> i = srv.table("LsStockChecks").iterator();
            while (i.hasNext()) if (num(i.next().getAsJsonObject(), "CheckId") == num(b, "Id")) i.remove();
        }
        return ok();
    }

    // ---- helpers ----

    /** The row of the table with this id if it is the session tenant's, else null. */
    private static JsonObject own(StubServer srv, JsonObject body, String table, long id) {
        JsonObject r = srv.find(table, "Id", id);
        return r != null && num(r, "TenantId") == tenantId(body, srv) ? r : null;
    }

    /** A refusal the Ls screens read from the reply itself: Code 1 with the message. */
    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", 1);
        o.addProperty("ErrorCode", "1");
        o.addProperty("Message", message);
        return o;
    }

    private static JsonArray parseArray(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    private static List<Long> idList(JsonObject body, String key) {
        List<Long> out = new ArrayList<>();
        JsonElement v = body.get(key);
        if (v == null || v.isJsonNull()) return out;
        JsonArray arr = v.isJsonArray() ? v.getAsJsonArray() : parseArray(v.getAsString());
        for (JsonElement e : arr) out.add(e.getAsLong());
        return out;
    }

    /** Ids in a text such as "3" or "1,2"; 0 and the "全部" ids (below -1) mean none. */
    private static Set<Long> ids(String text) {
        Set<Long> out = new HashSet<>();
        for (String p : text.split("[,;\\s]+")) {
            try {
                long v = (long) Double.parseDouble(p.trim());
                if (v > 0 || v == -1) out.add(v);
            } catch (NumberFormatException ignored) {
                // not an id
            }
        }
        return out;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
