/*
 * Stand-in for the app server's wholesale endpoints: customers ("WhsleCustomers") with areas
 * ("WhsleCustomerAreas"); wholesale sheets ("WhsleSheets", lines under "Detail"): orders ("se"),
 * sales ("sw") and returns ("sr"); settlement sheets ("WhsleSettleSheets"). An approved sale
 * raises the customer's open amount (a return lowers it) and takes the goods from the branch's
 * stock; a settlement, or the quick pay of one sale (AutoSettle), pays the oldest open sheets.
 * Whether approving a sale offers quick pay is the setting WhsleAutoSettle ("WhsleSettings").
 */
package com.taltetro.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltetro.stub.StubServer;

import java.util.ArrayList;
import java.util.List;

import static com.taltetro.stub.api.SheetStore.*;

public final class WholesaleApi {
    private WholesaleApi() {
    }

    static final String CUSTOMERS = "WhsleCustomers";
    static final String AREAS = "WhsleCustomerAreas";
    static final String SHEETS = "WhsleSheets";
    static final String SETTLES = "WhsleSettleSheets";

    public static void install(StubServer s) {
        s.on("client/ClientWhsleCustomer/QueryList", (body, srv) -> customers(body, srv, true));
        s.on("client/clientwhslesheet/QuerySelectCustomerList", (body, srv) -> customers(body, srv, false));
        s.on("client/ClientWhsleCustomer/QueryInfo", WholesaleApi::customerInfo);
        s.on("client/ClientWhsleCustomer/Save", WholesaleApi::saveCustomer);
        s.on("client/ClientWhsleCustomer/Delete", WholesaleApi::deleteCustomer);
        s.on("client/ClientWhsleCustomer/QuerySelectAreaList", WholesaleApi::areas);
        s.on("client/clientwhslesheet/querylist", WholesaleApi::list);
        s.on("client/clientwhslesheet/QuerySelectSheetList", WholesaleApi::selectList);
        s.on("client/clientwhslesheet/query", WholesaleApi::query);
        s.on("client/clientwhslesheet/queryitemprice", WholesaleApi::price);
        s.on("client/clientwhslesheet/save", WholesaleApi::save);
        s.on("client/clientwhslesheet/approve", WholesaleApi::approve);
        s.on("client/clientwhslesheet/delete", WholesaleApi::delete);
        s.on("client/ClientWhsleSheet/AutoSettle", WholesaleApi::autoSettle);
        s.on("client/ClientWhsleSettleSheet/QueryApprovedList", WholesaleApi::settleList);
        s.on("client/ClientWhsleSettleSheet/QueryNoPayAccountInfo", WholesaleApi::openAmount);
        s.on("client/ClientWhsleSettleSheet/Settle", WholesaleApi::settle);
    }

    // ---- customers and areas ----

    static JsonObject customerRow(StubServer srv, JsonObject c) {
        JsonObject o = c.deepCopy();
        o.remove("TenantId");
        JsonObject area = srv.find(AREAS, "Id", lng(c, "AreaId"));
        o.addProperty("AreaName", area == null ? "" : str(area, "Name"));
        o.addProperty("BranchName", branchName(srv, lng(c, "BranchId")));
        return o;
    }

    /** A page (from 0) of the customers whose code, name or phone holds Filter; the picker lists normal ones only. */
    static JsonObject customers(JsonObject body, StubServer srv, boolean all) {
        String q = str(body, "Filter").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : rows(srv.table(CUSTOMERS))) {
            if (!mine(srv, body, c)) continue;
            if (!all && !"Y".equals(str(c, "Status"))) continue;
            if (!q.isEmpty() && !(str(c, "Code") + "\t" + str(c, "Name") + "\t" + str(c, "Phone")).toLowerCase().contains(q)) continue;
            found.add(customerRow(srv, c));
        }
        int size = (int) Math.max(1, lng(body, "PageSize"));
        int index = (int) lng(body, "PageIndex");
        JsonArray page = new JsonArray();
        for (int i = index * size; i < found.size() && i < (index + 1) * size; i++) page.add(found.get(i));
        JsonObject r = ok();
        r.addProperty("PageCount", (found.size() + size - 1) / size);
        r.add("Customers", page);
        return r;
    }

    static JsonObject customer(StubServer srv, JsonObject body, long id) {
        JsonObject c = srv.find(CUSTOMERS, "Id", id);
        return c != null && mine(srv, body, c) ? c : null;
    }

    static JsonObject customerInfo(JsonObject body, StubServer srv) {
        JsonObject c = customer(srv, body, lng(body, "CustomerId"));
        if (c == null) return refuse("客户不存在");
        JsonObject r = ok();
        r.add("Customer", customerRow(srv, c));
        return r;
    }

    static JsonObject saveCustomer(JsonObject body, StubServer srv) {
        JsonObject sent = obj(body, "Customer");
        String code = str(sent, "Code").trim(), name = str(sent, "Name").trim();
        long id = lng(sent, "Id");
        if (name.isEmpty()) return refuse("名称不能为空");
        for (JsonObject o : rows(srv.table(CUSTOMERS))) {
            if (mine(srv, body, o) && lng(o, "Id") != id && !code.isEmpty() && code.equals(str(o, "Code")))
                return refuse("编号已存在");
        }
        JsonObject c;
        if (id == 0) {
            if (code.isEmpty()) return refuse("编号不能为空");
            c = new JsonObject();
            c.addProperty("Id", srv.nextId(CUSTOMERS));
            c.addProperty("TenantId", tenant(srv, body));
            c.addProperty("Code", code);
            long branch = lng(sent, "BranchId");
            c.addProperty("BranchId", branch != 0 ? branch : branchId(srv, body));
            srv.table(CUSTOMERS).add(c);
        } else {
            c = customer(srv, body, id);
            if (c == null) return refuse("客户不存在");
        }
        c.addProperty("Name", name);
        c.addProperty("AppointPrice", lng(sent, "AppointPrice"));
        c.addProperty("AreaId", lng(sent, "AreaId"));
        c.addProperty("Status", str(sent, "Status").isEmpty() ? "Y" : str(sent, "Status"));
        for (String k : new String[]{"Phone", "Contacts", "Address", "Memo"}) c.addProperty(k, str(sent, k));
        return ok();
    }

    static JsonObject deleteCustomer(JsonObject body, StubServer srv) {
        JsonObject c = customer(srv, body, lng(body, "CustomerId"));
        if (c == null) return refuse("客户不存在");
        for (JsonObject m : rows(srv.table(SHEETS))) {
            if (lng(m, "CustomerId") == lng(c, "Id")) return refuse("客户已有批发单据，不能删除");
        }
        remove(srv.table(CUSTOMERS), c);
        return ok();
    }

    static JsonObject areas(JsonObject body, StubServer srv) {
        String q = str(body, "Filter").toLowerCase();
        JsonArray out = new JsonArray();
        for (JsonObject a : rows(srv.table(AREAS))) {
            if (!mine(srv, body, a)) continue;
            if (!q.isEmpty() && !(str(a, "Code") + "\t" + str(a, "Name")).toLowerCase().contains(q)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("Id", lng(a, "Id"));
            o.addProperty("Code", str(a, "Code"));
            o.addProperty("Name", str(a, "Name"));
            out.add(o);
        }
        JsonObject r = ok();
        r.add("Areas", out);
        return r;
    }

    // ---- sheets ----

    static JsonObject sheet(StubServer srv, JsonObject body, long id) {
        JsonObject m = srv.find(SHEETS, "Id", id);
        return m != null && mine(srv, body, m) ? m : null;
    }

    static JsonObject list(JsonObject body, StubServer srv) {
        String type = str(body, "SheetType").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : rows(srv.table(SHEETS))) {
            if (!mine(srv, body, m)) continue;
            if (type.isEmpty() ? "se".equals(str(m, "SheetType")) : !type.equals(str(m, "SheetType"))) continue;
            if (!str(body, "Status").isEmpty() && lng(m, "Status") != lng(body, "Status")) continue;
            if (lng(body, "CustomerId") != 0 && lng(body, "CustomerId") != lng(m, "CustomerId")) continue;
            if (lng(body, "BranchId") != 0 && lng(body, "BranchId") != lng(m, "BranchId")) continue;
            if (lng(body, "WorkerId") != 0 && lng(body, "WorkerId") != lng(m, "WorkerId")) continue;
            if (!dateAndNo(body, m)) continue;
            found.add(head(m, "Detail"));
        }
        JsonObject r = ok();
        r.addProperty("TotalCount", found.size());
        r.add("Sheets", page(found, (int) lng(body, "PageNumber"), (int) lng(body, "PageSize")));
        return r;
    }

    /** The approved sheets a new one can refer to: orders ("se") for a sale, sales ("sw") for a return. */
    static JsonObject selectList(JsonObject body, StubServer srv) {
        String type = str(body, "SheetType").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : rows(srv.table(SHEETS))) {
            if (!mine(srv, body, m) || !type.equals(str(m, "SheetType")) || lng(m, "Status") != 1) continue;
            if (!dateAndNo(body, m)) continue;
            found.add(head(m, "Detail"));
        }
        JsonObject r = ok();
        r.add("Sheets", page(found, 0, 0));
        return r;
    }

    static JsonObject reply(JsonObject m) {
        JsonObject r = ok();
        r.add("Master", head(m, "Detail"));
        r.add("Detail", m.get("Detail").deepCopy());
        return r;
    }

    static JsonObject query(JsonObject body, StubServer srv) {
        JsonObject m = sheet(srv, body, lng(body, "SheetId"));
        return m == null ? refuse("单据不存在") : reply(m);
    }

    /** The price of each item for the customer's price type: wholesale (0-4), retail (5), delivery (6). */
    static JsonObject price(JsonObject body, StubServer srv) {
        JsonObject c = customer(srv, body, lng(body, "CustomerId"));
        if (c == null) return refuse("客户不存在");
        long type = lng(c, "AppointPrice");
        JsonArray items = new JsonArray();
        for (JsonElement e : arr(body, "ItemIds")) {
            JsonObject item = srv.find("Items", "Id", e.getAsLong());
            if (item == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("ItemId", e.getAsLong());
            o.addProperty("Price", dbl(item, type == 5 ? "SalePrice" : type == 6 ? "PurcPrice" : "MinPrice"));
            items.add(o);
        }
        JsonObject r = ok();
        r.add("Items", items);
        return r;
    }

    static JsonObject save(JsonObject body, StubServer srv) {
        String type = str(body, "SheetType").toLowerCase();
        if (!"sw".equals(type) && !"sr".equals(type) && !"se".equals(type)) return refuse("单据类型错误");
        JsonObject sent = obj(body, "Master");
        long id = lng(sent, "Id");
        JsonObject m;
        if (id == 0) {
            JsonObject c = customer(srv, body, lng(sent, "CustomerId"));
            if (c == null) return refuse("请选择客户");
            if (!"Y".equals(str(c, "Status"))) return refuse("客户已锁定");
            m = new JsonObject();
            m.addProperty("Id", srv.nextId(SHEETS));
            m.addProperty("SheetType", type);
            m.addProperty("SheetNo", sheetNo(srv, SHEETS, type.toUpperCase()));
            m.addProperty("TransNo", type.toUpperCase());
            long branch = branchId(srv, body);
            m.addProperty("BranchId", branch);
            m.addProperty("BranchName", branchName(srv, branch));
            m.addProperty("CustomerId", lng(c, "Id"));
            m.addProperty("CustomerCode", str(c, "Code"));
            m.addProperty("CustomerName", str(c, "Name"));
            m.addProperty("VoucherNo", str(sent, "VoucherNo"));
            m.addProperty("SettledAmount", 0.0);
            stampNew(srv, body, m);
            m.add("Detail", new JsonArray());
        } else {
            m = sheet(srv, body, id);
            if (m == null) return refuse("单据不存在");
            if (lng(m, "Status") == 1) return refuse("单据已审核，不能修改");
            m.addProperty("ModifiedCount", lng(m, "ModifiedCount") + 1);
        }
        m.addProperty("Memo", str(sent, "Memo"));
        m.addProperty("WorkerId", lng(sent, "WorkerId"));
        m.addProperty("WorkerName", str(sent, "WorkderName"));
        JsonArray lines = m.getAsJsonArray("Detail");
        applyLines(srv, lines, arr(body, "AddedDetail"), arr(body, "ModifiedDetail"), arr(body, "DeletedDetail"));
        if (lines.size() == 0) return refuse("单据没有商品");
        for (JsonObject l : rows(lines)) itemData(srv, l);
        m.addProperty("Amount", sum(lines, "Amount"));
        if (id == 0) srv.table(SHEETS).add(m);
        return reply(m);
    }

    static String setting(StubServer srv, String code, String dflt) {
        JsonObject s = srv.find("WhsleSettings", "Code", code);
        return s == null ? dflt : str(s, "Value");
    }

    static JsonObject approve(JsonObject body, StubServer srv) {
        JsonObject m = sheet(srv, body, lng(body, "SheetId"));
        if (m == null) return refuse("单据不存在");
        if (lng(m, "Status") == 1) return refuse("单据已审核");
        if (lng(m, "ModifiedCount") != lng(body, "ModifiedCount")) return refuse("单据已被修改，请刷新后再审核");
        stampApproved(srv, body, m);
        String type = str(m, "SheetType");
        if (!"se".equals(type))
            moveStock(srv, tenant(srv, body), lng(m, "BranchId"), m.getAsJsonArray("Detail"), "sw".equals(type) ? -1 : 1);
        JsonObject r = ok();
        JsonObject data = new JsonObject();
        data.addProperty("WhsleAutoSettle", setting(srv, "WhsleAutoSettle", "N"));
        r.add("Data", data);
        return r;
    }

    static JsonObject delete(JsonObject body, StubServer srv) {
        JsonObject m = sheet(srv, body, lng(body, "SheetId"));
        if (m == null) return refuse("单据不存在");
        if (lng(m, "Status") == 1) return refuse("已审核的单据不能删除");
        remove(srv.table(SHEETS), m);
        return ok();
    }

    // ---- settlement ----

    /** What a sheet still owes: a sale's amount, a return's amount as negative, less what was settled. */
    static double open(JsonObject m) {
        double amount = "sr".equals(str(m, "SheetType")) ? -dbl(m, "Amount") : dbl(m, "Amount");
        return round2(amount - dbl(m, "SettledAmount"));
    }

    static List<JsonObject> openSheets(StubServer srv, JsonObject body, long customer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : rows(srv.table(SHEETS))) {
            if (mine(srv, body, m) && lng(m, "CustomerId") == customer && lng(m, "Status") == 1
                    && !"se".equals(str(m, "SheetType")) && open(m) != 0) out.add(m);
        }
        out.sort((a, b) -> str(a, "OperDate").compareTo(str(b, "OperDate")));
        return out;
    }

    static double openAmount(StubServer srv, JsonObject body, long customer) {
        double s = 0;
        for (JsonObject m : openSheets(srv, body, customer)) s += open(m);
        return round2(s);
    }

    static JsonObject failed(String message) {
        JsonObject r = refuse(message);
        r.add("Data", new JsonObject());
        return r;
    }

    static JsonObject openAmount(JsonObject body, StubServer srv) {
        JsonObject c = customer(srv, body, lng(body, "CustomerId"));
        if (c == null) return failed("客户不存在");
        JsonObject r = ok();
        JsonObject data = new JsonObject();
        data.addProperty("CustomerId", lng(c, "Id"));
        data.addProperty("SheetAmount", openAmount(srv, body, lng(c, "Id")));
        r.add("Data", data);
        return r;
    }

    /** Records a settlement sheet and pays the given sheets (oldest first) with amount plus discount. */
    static JsonObject record(StubServer srv, JsonObject body, JsonObject c, List<JsonObject> sheets) {
        double amount = dbl(body, "Amount"), discount = dbl(body, "DiscountAmount");
        String way = str(body, "PayWay");
        if (amount < 0 || discount < 0) return failed("金额不能小于0");
        if (!"CAS".equalsIgnoreCase(way) && !"SXP".equalsIgnoreCase(way)) return failed("不支持的付款方式");
        if (!"CAS".equalsIgnoreCase(way) && str(body, "PayFlowNo").isEmpty()) return failed("没有支付流水号");
        double due = 0;
        for (JsonObject m : sheets) due += open(m);
        double pay = round2(amount + discount);
        if (due <= 0) return failed("没有需要结算的单据");
        if (pay <= 0 || pay > round2(due)) return failed("结算金额必须大于0且不能超过未结金额" + round2(due));
        double left = pay;
        for (JsonObject m : sheets) {
            if (open(m) < 0) {
                // a return's amount is credit that pays the sales with the money
                left = round2(left - open(m));
                m.addProperty("SettledAmount", -dbl(m, "Amount"));
            }
        }
        for (JsonObject m : sheets) {
            double part = Math.min(left, open(m));
            if (part <= 0) continue;
            m.addProperty("SettledAmount", round2(dbl(m, "SettledAmount") + part));
            left = round2(left - part);
        }
        JsonObject op = operator(srv, body);
        long branch = branchId(srv, body);
        JsonObject s = new JsonObject();
        s.addProperty("Id", srv.nextId(SETTLES));
        s.addProperty("TenantId", tenant(srv, body));
        s.addProperty("SheetNo", sheetNo(srv, SETTLES, "WP"));
        s.addProperty("CustomerId", lng(c, "Id"));
        s.addProperty("CustomerName", str(c, "Name"));
        s.addProperty("Amount", round2(amount));
        s.addProperty("DiscountAmount", round2(discount));
        s.addProperty("PayWay", way.toUpperCase());
        s.addProperty("PayFlowNo", str(body, "PayFlowNo"));
        s.addProperty("Memo", str(body, "Memo"));
        s.addProperty("BranchId", branch);
        s.addProperty("BranchName", branchName(srv, branch));
        s.addProperty("OperatorCode", str(op, "Code"));
        s.addProperty("OperatorName", str(op, "Name"));
        s.addProperty("OperDate", now());
        srv.table(SETTLES).add(s);
        JsonObject r = ok();
        JsonObject data = new JsonObject();
        data.addProperty("SheetNo", str(s, "SheetNo"));
        r.add("Data", data);
        return r;
    }

    static JsonObject settle(JsonObject body, StubServer srv) {
        JsonObject c = customer(srv, body, lng(body, "CustomerId"));
        if (c == null) return failed("客户不存在");
        return record(srv, body, c, openSheets(srv, body, lng(c, "Id")));
    }

    /** Quick pay of one approved sale right after its approval. */
    static JsonObject autoSettle(JsonObject body, StubServer srv) {
        JsonObject m = srv.find(SHEETS, "SheetNo", str(body, "SheetNo"));
        if (m == null || !mine(srv, body, m)) return failed("单据不存在");
        if (lng(m, "Status") != 1 || !"sw".equals(str(m, "SheetType"))) return failed("只能结算已审核的销售单");
        List<JsonObject> one = new ArrayList<>();
        one.add(m);
        return record(srv, body, customer(srv, body, lng(m, "CustomerId")), one);
    }

    static JsonObject settleList(JsonObject body, StubServer srv) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : rows(srv.table(SETTLES))) {
            if (!mine(srv, body, s)) continue;
            if (lng(body, "CustomerId") != 0 && lng(body, "CustomerId") != lng(s, "CustomerId")) continue;
            if (!dateAndNo(body, s)) continue;
            found.add(s);
        }
        JsonObject r = ok();
        r.add("Data", page(found, (int) lng(body, "PageIndex"), (int) lng(body, "PageSize")));
        return r;
    }

    static void remove(JsonArray t, JsonObject row) {
        for (int i = 0; i < t.size(); i++) {
            if (t.get(i) == row) {
                t.remove(i);
                return;
            }
        }
    }
}
