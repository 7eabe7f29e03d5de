/*
 * Stand-in for the app server's sheet bookkeeping, shared by TransferApi, PurchaseApi and
 * WholesaleApi: reading the request's fields (the app sends its beans' field names, so they are
 * matched without case), sheet numbers, the operator and branch names of the session, stock rows
 * ("Stocks": TenantId, BranchId, ItemId, Qty) and the replies' Code/Message frame.
 */
package com.taltetro.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltetro.stub.StubServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class SheetStore {
    private SheetStore() {
    }

    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static String now() {
        return new SimpleDateFormat(TIME).format(new Date());
    }

    /** A field of o whose name equals name without case, or null. */
    static JsonElement field(JsonObject o, String name) {
        if (o == null) return null;
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isJsonNull()) return e.getValue();
        }
        return null;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = field(o, name);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static double dbl(JsonObject o, String name) {
        String s = str(o, name).trim();
        if (s.isEmpty() || "null".equals(s)) return 0;
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long lng(JsonObject o, String name) {
        return (long) dbl(o, name);
    }

    static JsonArray arr(JsonObject o, String name) {
        JsonElement e = field(o, name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject obj(JsonObject o, String name) {
        JsonElement e = field(o, name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static List<JsonObject> rows(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** The reply frame every sheet screen reads: Code 0 and an empty Message. */
    static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("Code", 0);
        r.addProperty("Message", "");
        return r;
    }

    /** A refusal the screens show from Message: Code 1. */
    static JsonObject refuse(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("Code", 1);
        r.addProperty("Message", message);
        return r;
    }

    static long tenant(StubServer srv, JsonObject body) {
        return srv.session(body).get("TenantId").getAsLong();
    }

    static boolean mine(StubServer srv, JsonObject body, JsonObject row) {
        JsonElement t = row.get("TenantId");
        return t == null || t.isJsonNull() || t.getAsLong() == tenant(srv, body);
    }

    static JsonObject operator(StubServer srv, JsonObject body) {
        return srv.find("Operators", "Id", srv.session(body).get("OperatorId").getAsLong());
    }

    static long branchId(StubServer srv, JsonObject body) {
        return srv.session(body).get("BranchId").getAsLong();
    }

    static String branchName(StubServer srv, long id) {
        JsonObject b = srv.find("Branches", "Id", id);
        return b == null ? "" : b.get("BranchName").getAsString();
    }

    /** The next sheet number of a kind: prefix, today's date and a running number, e.g. YH20261216001. */
    static String sheetNo(StubServer srv, String table, String prefix) {
        String day = prefix + new SimpleDateFormat("yyyyMMdd").format(new Date());
        int n = 0;
        for (JsonObject r : rows(srv.table(table))) {
            if (str(r, "SheetNo").startsWith(day)) n++;
        }
        return day + String.format("%03d", n + 1);
    }

    /** Stamps the operator and date of a new sheet and zeroes its approval. */
    static void stampNew(StubServer srv, JsonObject body, JsonObject m) {
        JsonObject op = operator(srv, body);
        m.addProperty("TenantId", tenant(srv, body));
        m.addProperty("OperId", op.get("Id").getAsLong());
        m.addProperty("OperName", op.get("Name").getAsString());
        m.addProperty("OperDate", now());
        m.addProperty("Status", 0);
        m.addProperty("ModifiedCount", 0);
        m.add("ApproveDate", null);
        m.addProperty("ApproverId", 0);
        m.addProperty("ApproverName", "");
    }

    /** Marks a sheet approved by the session's operator. */
    static void stampApproved(StubServer srv, JsonObject body, JsonObject m) {
        JsonObject op = operator(srv, body);
        m.addProperty("Status", 1);
        m.addProperty("ApproverId", op.get("Id").getAsLong());
        m.addProperty("ApproverName", op.get("Name").getAsString());
        m.addProperty("ApproveDate", now());
        m.addProperty("ModifiedCount", lng(m, "ModifiedCount") + 1);
    }

    /**
     * Applies the app's AddedItems/ModifiedItems/DeletedItems (or ...Detail) lists to the stored
     * lines of a sheet: new lines get Ids, changed lines replace the stored ones by Id (or ItemId),
     * deleted lines go. A changed line that the sheet doesn't hold is added, unless AddedItems
     * already sends it. Each line's Amount is Qty times Price unless the app sent one.
     */
    static void applyLines(StubServer srv, JsonArray lines, JsonArray added, JsonArray modified, JsonArray deleted) {
        for (JsonObject d : rows(deleted)) {
            for (int i = lines.size() - 1; i >= 0; i--) {
                if (sameLine(lines.get(i).getAsJsonObject(), d)) lines.remove(i);
            }
        }
        for (JsonObject m : rows(modified)) {
            boolean found = false;
            for (int i = 0; i < lines.size(); i++) {
                if (sameLine(lines.get(i).getAsJsonObject(), m)) {
                    JsonObject copy = line(m);
                    copy.addProperty("Id", lng(lines.get(i).getAsJsonObject(), "Id"));
                    lines.set(i, copy);
                    found = true;
                }
            }
            for (JsonObject a : rows(added)) found |= sameLine(a, m);
            if (!found) added.add(m);
        }
        for (JsonObject a : rows(added)) {
            JsonObject copy = line(a);
            copy.addProperty("Id", ++lastLineId);
            lines.add(copy);
        }
    }

    /** Line Ids, unique over all sheets of the server's life. */
    private static long lastLineId = 1000;

    private static boolean sameLine(JsonObject stored, JsonObject sent) {
        long id = lng(sent, "Id");
        if (id != 0) return lng(stored, "Id") == id;
        return lng(stored, "ItemId") == lng(sent, "ItemId");
    }

    /** A stored line: the sent fields under their bean names, with the item's data filled in. */
    private static JsonObject line(JsonObject sent) {
        JsonObject l = new JsonObject();
        for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
            String k = e.getKey();
            l.add(Character.toUpperCase(k.charAt(0)) + k.substring(1), e.getValue());
        }
        if (dbl(l, "Amount") == 0) l.addProperty("Amount", round2(dbl(l, "Qty") * dbl(l, "Price")));
        if (dbl(l, "PackFactor") < 1) l.addProperty("PackFactor", 1);
        return l;
    }

    /** Fills a line's item code, name, specification and unit from the seed's item, and gives that item (null if none). */
    static JsonObject itemData(StubServer srv, JsonObject l) {
        JsonObject item = srv.find("Items", "Id", lng(l, "ItemId"));
        if (item == null) return null;
        if (str(l, "ItemCode").isEmpty()) l.addProperty("ItemCode", str(item, "ItemCode"));
        if (str(l, "ItemName").isEmpty()) l.addProperty("ItemName", str(item, "ItemName"));
        if (str(l, "Specification").isEmpty()) l.addProperty("Specification", str(item, "Specification"));
        if (str(l, "UnitName").isEmpty()) l.addProperty("UnitName", str(item, "UnitName"));
        return item;
    }

    static double sum(JsonArray lines, String field) {
        double s = 0;
        for (JsonObject l : rows(lines)) s += dbl(l, field);
        return round2(s);
    }

    /** The stock row of an item in a branch (made with Qty 0 when absent). */
    static JsonObject stock(StubServer srv, long tenant, long branch, long item) {
        for (JsonObject s : rows(srv.table("Stocks"))) {
            if (lng(s, "BranchId") == branch && lng(s, "ItemId") == item
                    && (!s.has("TenantId") || lng(s, "TenantId") == tenant)) return s;
        }
        JsonObject s = new JsonObject();
        s.addProperty("TenantId", tenant);
        s.addProperty("BranchId", branch);
        s.addProperty("ItemId", item);
        s.addProperty("Qty", 0.0);
        srv.table("Stocks").add(s);
        return s;
    }

    /** Adds qty (negative: takes) of each line's item to a branch's stock. */
    static void moveStock(StubServer srv, long tenant, long branch, JsonArray lines, double sign) {
        for (JsonObject l : rows(lines)) {
            JsonObject s = stock(srv, tenant, branch, lng(l, "ItemId"));
            double qty = dbl(l, "Qty") + dbl(l, "OtherQty");
            s.addProperty("Qty", dbl(s, "Qty") + sign * qty);
        }
    }

    /** The sheets of a table matching a filter, newest first, paged (page from 0). */
    static JsonArray page(List<JsonObject> list, int page, int size) {
        list.sort((a, b) -> str(b, "OperDate").compareTo(str(a, "OperDate")) != 0
                ? str(b, "OperDate").compareTo(str(a, "OperDate")) : Long.compare(lng(b, "Id"), lng(a, "Id")));
        JsonArray out = new JsonArray();
        if (size <= 0) size = list.size();
        for (int i = page * size; i < list.size() && i < (page + 1) * size; i++) out.add(list.get(i));
        return out;
    }

    /** Whether a sheet's date and number fit the request's StartDate, EndDate and SheetNo filters. */
    static boolean dateAndNo(JsonObject body, JsonObject m) {
        String start = str(body, "StartDate"), end = str(body, "EndDate"), date = str(m, "OperDate");
        if (!start.isEmpty() && date.compareTo(start) < 0) return false;
        if (!end.isEmpty() && date.compareTo(end.length() == 10 ? end + " 23:59:59" : end) > 0) return false;
        String no = str(body, "SheetNo");
        return no.isEmpty() || str(m, "SheetNo").toLowerCase().contains(no.toLowerCase());
    }

    /** A master row without its lines. */
    static JsonObject head(JsonObject sheet, String linesField) {
        JsonObject m = sheet.deepCopy();
        m.remove(linesField);
        return m;
    }
}
