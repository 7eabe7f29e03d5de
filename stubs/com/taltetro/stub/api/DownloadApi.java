/*
 * Stand-in for the app server's master-data download endpoints that DataDownLoadUtil calls: the
 * session tenant's rows with Id above StartId, RequestCount at most, in Id order.
 */
package com.taltetro.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltetro.stub.StubServer;

public final class DownloadApi {
    private DownloadApi() {
    }

    public static void install(StubServer s) {
        page(s, "client/clientitems/payments", "Payments", "Payments");
        page(s, "client/clientitems/categories", "Categories", "Categories");
        page(s, "client/clientitems/brands", "Brands", "Brands");
        page(s, "client/clientitems/vendors", "Vendors", "Vendors");
        page(s, "client/clientitems/ItemVendors", "ItemVendors", "ItemVendors");
        page(s, "client/clientitems/items", "Items", "Items");
        page(s, "client/clientitems/itemmultcodes", "ItemMultcodes", "ItemMultcodes");
        page(s, "client/clientitems/Operators", "Operators", "Operators");
        page(s, "client/clientitems/promotionitems", "PromotionItems", "Items");
        page(s, "client/clientmember/membercategories", "MemberCategories", "Categories");
    }

    private static void page(StubServer s, String path, String table, String member) {
        s.on(path, (body, srv) -> {
            JsonObject session = srv.session(body);
            long start = body.has("StartId") ? body.get("StartId").getAsLong() : 0;
            int max = body.has("RequestCount") ? body.get("RequestCount").getAsInt() : 50;
            JsonArray mine = new JsonArray();
            for (JsonElement e : srv.table(table)) {
                JsonObject row = e.getAsJsonObject();
                if (row.has("TenantId") && row.get("TenantId").getAsLong() != session.get("TenantId").getAsLong())
                    continue;
                if (row.has("BranchId") && !"Operators".equals(table)
                        && row.get("BranchId").getAsLong() != session.get("BranchId").getAsLong())
                    continue;
                mine.add(row);
            }
            JsonArray rows = new JsonArray();
            for (JsonElement e : sortById(mine)) {
                JsonObject row = e.getAsJsonObject();
                if (row.get("Id").getAsLong() > start && rows.size() < max) {
                    JsonObject copy = row.deepCopy();
                    copy.remove("Password");
                    rows.add(copy);
                }
            }
            JsonObject r = new JsonObject();
            r.addProperty("Count", rows.size());
            r.addProperty("Total", mine.size());
            r.add(member, rows);
            return r;
        });
    }

    private static JsonArray sortById(JsonArray rows) {
        java.util.List<JsonElement> list = new java.util.ArrayList<>();
        rows.forEach(list::add);
        list.sort(java.util.Comparator.comparingLong(e -> e.getAsJsonObject().get("Id").getAsLong()));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }
}
