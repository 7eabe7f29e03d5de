/*
 * Stand-in for the app server's chain-sheet endpoints (client/clientchainsheet/...): requisition
 * sheets ("yh": DBranchId asks BranchId for goods) and transfer sheets ("db": goods go from
 * BranchId to DBranchId), kept in the table "ChainSheets" with their lines under "Detail".
 * Approving a transfer moves the stock and marks the requisition it names in VoucherNo as sent.
 */
package com.taltetro.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltetro.stub.StubServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.taltetro.stub.api.SheetStore.*;

public final class TransferApi {
    private TransferApi() {
    }

    static final String TABLE = "ChainSheets";

    public static void install(StubServer s) {
        s.on("client/clientchainsheet/QueryBranchList", TransferApi::branches);
        s.on("client/clientchainsheet/querylist", (body, srv) -> list(body, srv, false));
        s.on("client/clientchainsheet/QueryCanUseItemRequiredSheetList", (body, srv) -> list(body, srv, true));
        s.on("client/clientchainsheet/query", TransferApi::query);
        s.on("client/clientchainsheet/queryitem", TransferApi::queryItem);
        s.on("client/clientchainsheet/save", TransferApi::save);
        s.on("client/clientchainsheet/approve", TransferApi::approve);
        s.on("client/clientchainsheet/delete", TransferApi::delete);
    }

    /** The tenant's branches; the one with the lowest Id is the head office (IsZb). */
    static JsonObject branches(JsonObject body, StubServer srv) {
        long head = Long.MAX_VALUE;
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject b : rows(srv.table("Branches"))) {
            if (!mine(srv, body, b)) continue;
            mine.add(b);
            head = Math.min(head, lng(b, "Id"));
        }
        JsonArray out = new JsonArray();
        for (JsonObject b : mine) {
            JsonObject o = new JsonObject();
            o.addProperty("BranchId", lng(b, "Id"));
            o.addProperty("BranchCode", str(b, "BranchCode"));
            o.addProperty("BranchName", str(b, "BranchName"));
            o.addProperty("IsZb", lng(b, "Id") == head);
            o.addProperty("DeliveryType", "1");
            out.add(o);
        }
        JsonObject r = ok();
        r.add("Branches", out);
        return r;
    }

    static JsonObject list(JsonObject body, StubServer srv, boolean usable) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : rows(srv.table(TABLE))) {
            if (!mine(srv, body, m)) continue;
            if (usable) {
                // approved requisitions whose goods are not all sent yet
                if (!"yh".equals(str(m, "SheetType")) || lng(m, "Status") != 1 || lng(m, "DeliverStatus") == 2) continue;
            } else {
                String type = str(body, "SheetType");
                if (!type.isEmpty() && !type.equalsIgnoreCase(str(m, "SheetType"))) continue;
                if (!str(body, "Status").isEmpty() && lng(m, "Status") != lng(body, "Status")) continue;
                if (!str(body, "DeliverStatus").isEmpty() && lng(m, "DeliverStatus") != lng(body, "DeliverStatus")) continue;
                if (!str(body, "BranchId").isEmpty() && lng(m, "BranchId") != lng(body, "BranchId")) continue;
                if (!str(body, "DBranchId").isEmpty() && lng(m, "DBranchId") != lng(body, "DBranchId")) continue;
                if (!dateAndNo(body, m)) continue;
            }
            found.add(head(m, "Detail"));
        }
        JsonObject r = ok();
        r.addProperty("TotalCount", found.size());
        int size = (int) lng(body, "PageSize");
        r.add("Sheets", page(found, (int) lng(body, "PageNumber"), usable ? 0 : size));
        return r;
    }

    static JsonObject sheet(StubServer srv, JsonObject body, long id) {
        JsonObject m = srv.find(TABLE, "Id", id);
        return m != null && mine(srv, body, m) ? m : null;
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

    /** The delivery price (the item's purchase price) and the sending branch's stock of each item. */
    static JsonObject queryItem(JsonObject body, StubServer srv) {
        long branch = lng(body, "branchId");
        if (branch == 0) branch = branchId(srv, body);
        JsonArray items = new JsonArray();
        for (com.google.gson.JsonElement e : arr(body, "ItemIds")) {
            JsonObject item = srv.find("Items", "Id", e.getAsLong());
            if (item == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("ItemId", e.getAsLong());
            o.addProperty("Price", dbl(item, "PurcPrice"));
            o.addProperty("StockQty", dbl(stock(srv, tenant(srv, body), branch, e.getAsLong()), "Qty"));
            items.add(o);
        }
        if (items.size() == 0) return refuse("商品不存在");
        JsonObject r = ok();
        r.add("Items", items);
        return r;
    }

    static JsonObject save(JsonObject body, StubServer srv) {
        String type = str(body, "SheetType").toLowerCase();
        if (!"yh".equals(type) && !"db".equals(type)) return refuse("单据类型错误");
        JsonObject sent = obj(body, "Master");
        long id = lng(sent, "Id");
        JsonObject m;
        if (id == 0) {
            if (lng(sent, "BranchId") <= 0 || lng(sent, "DBranchId") <= 0) return refuse("门店不能为空");
            if (lng(sent, "BranchId") == lng(sent, "DBranchId")) return refuse("调出门店与调入门店不能相同");
            m = new JsonObject();
            m.addProperty("Id", srv.nextId(TABLE));
            m.addProperty("SheetType", type);
            m.addProperty("SheetNo", sheetNo(srv, TABLE, type.toUpperCase()));
            m.addProperty("TransNo", type);
            m.addProperty("BranchId", lng(sent, "BranchId"));
            m.addProperty("BranchName", branchName(srv, lng(sent, "BranchId")));
            m.addProperty("DBranchId", lng(sent, "DBranchId"));
            m.addProperty("DBranchName", branchName(srv, lng(sent, "DBranchId")));
            m.addProperty("DeliverStatus", 0);
            m.addProperty("ReceiveStatus", 0);
            m.addProperty("VoucherNo", str(sent, "VoucherNo"));
            stampNew(srv, body, m);
            m.add("Detail", new JsonArray());
        } else {
            m = sheet(srv, body, id);
            if (m == null) return refuse("单据不存在");
            if (lng(m, "Status") == 1) return refuse("单据已审核，不能修改");
            m.addProperty("ModifiedCount", lng(m, "ModifiedCount") + 1);
        }
        m.addProperty("Memo", str(sent, "Memo"));
        m.addProperty("ValidDate", str(sent, "ValidDate"));
        m.addProperty("WorkerId", lng(sent, "WorkerId"));
        m.addProperty("WorkerName", str(sent, "WorkderName"));
        JsonArray lines = m.getAsJsonArray("Detail");
        applyLines(srv, lines, arr(body, "AddedDetail"), arr(body, "ModifiedDetail"), arr(body, "DeletedDetail"));
        if (lines.size() == 0) return refuse("单据没有商品");
        for (JsonObject l : rows(lines)) itemData(srv, l);
        m.addProperty("Amount", sum(lines, "Amount"));
        if (id == 0) srv.table(TABLE).add(m);
        return reply(m);
    }

    static JsonObject approve(JsonObject body, StubServer srv) {
        JsonObject m = sheet(srv, body, lng(body, "SheetId"));
        if (m == null) return refuse("单据不存在");
        if (lng(m, "Status") == 1) return refuse("单据已审核");
        if (lng(m, "ModifiedCount") != lng(body, "ModifiedCount")) return refuse("单据已被修改，请刷新后再审核");
        stampApproved(srv, body, m);
        if ("db".equals(str(m, "SheetType"))) {
            long tenant = tenant(srv, body);
            moveStock(srv, tenant, lng(m, "BranchId"), m.getAsJsonArray("Detail"), -1);
            moveStock(srv, tenant, lng(m, "DBranchId"), m.getAsJsonArray("Detail"), 1);
            m.addProperty("DeliverStatus", 2);
            m.addProperty("ReceiveStatus", 2);
            JsonObject req = str(m, "VoucherNo").isEmpty() ? null : srv.find(TABLE, "SheetNo", str(m, "VoucherNo"));
            if (req != null) req.addProperty("DeliverStatus", sent(srv, req));
        }
        return ok();
    }

    /** 2 when approved transfers naming the requisition carry every line's quantity, else 1. */
    static int sent(StubServer srv, JsonObject req) {
        Map<Long, Double> qty = new HashMap<>();
        for (JsonObject t : rows(srv.table(TABLE))) {
            if (!"db".equals(str(t, "SheetType")) || lng(t, "Status") != 1
                    || !str(t, "VoucherNo").equals(str(req, "SheetNo"))) continue;
            for (JsonObject l : rows(t.getAsJsonArray("Detail"))) qty.merge(lng(l, "ItemId"), dbl(l, "Qty"), Double::sum);
        }
        for (JsonObject l : rows(req.getAsJsonArray("Detail"))) {
            if (qty.getOrDefault(lng(l, "ItemId"), 0.0) < dbl(l, "Qty")) return 1;
        }
        return 2;
    }

    static JsonObject delete(JsonObject body, StubServer srv) {
        JsonObject m = sheet(srv, body, lng(body, "SheetId"));
        if (m == null) return refuse("单据不存在");
        if (lng(m, "Status") == 1) return refuse("已审核的单据不能删除");
        JsonArray t = srv.table(TABLE);
        for (int i = 0; i < t.size(); i++) {
            if (t.get(i) == m) {
                t.remove(i);
                break;
            }
        }
        return ok();
    }
}
