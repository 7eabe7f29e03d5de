/*
 * Stand-in for the app server's home-screen endpoints (key figures, branch list, messages and
 * low-stock warnings), computed from the bills the cashier stored (table "Bills"), the members'
 * saving bills ("MemberSavingBills"), the seed's items and the stock rows ("Stocks").
 *
 * A stored bill is the "Bill" object of client/clientbill/commit (SaleWay, SaleMoney, SaleFlows,
 * PayFlows ...) with the TenantId, BranchId and BillDate ("yyyy-MM-dd HH:mm:ss") of its session.
 * A stock row is {TenantId, BranchId, ItemId, Qty, LowerLimit}; Qty at or under LowerLimit is low.
 */
package com.taltetro.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltetro.stub.StubServer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class HomeApi {
    private HomeApi() {
    }

    static final int SALE = 0;
    static final int RETURN = 1;

    public static void install(StubServer s) {
        s.on("client/clientreport/HomeData", HomeApi::homeData);
        s.on("client/clientreport/home", HomeApi::home);
        s.on("client/clientsystem/BranchList", HomeApi::branchList);
        s.on("client/clientsystem/GetMessages", HomeApi::getMessages);
        s.on("client/clientsystem/GetLowStock", HomeApi::getLowStock);
        s.on("client/NoticeMessage/QueryStockWarningMessage", HomeApi::stockWarning);
    }

    // ---- key figures ----

    /** The figures of MainEnterFragment's grid for StartDate .. EndDate and BranchId (0: all). */
    private static JsonObject homeData(JsonObject body, StubServer srv) {
        Date from = day(str(body, "StartDate"), false);
        Date to = day(str(body, "EndDate").isEmpty() ? str(body, "StartDate") : str(body, "EndDate"), true);
        if (from == null || to == null) return StubServer.error("日期格式不正确");
        List<JsonObject> bills = bills(srv, body, from, to);
        double sale = 0, ret = 0, paid = 0, gross = 0, grossSale = 0;
        int count = 0;
        for (JsonObject b : bills) {
            int sign = sign(b);
            if (sign > 0) {
                sale += money(b);
                count++;
            } else {
                ret += money(b);
            }
            for (JsonElement p : arr(b, "PayFlows")) paid += dbl(p.getAsJsonObject(), "PayAmt");
            for (JsonElement f : arr(b, "SaleFlows")) {
                JsonObject flow = f.getAsJsonObject();
                double amount = Math.abs(dbl(flow, "Amount"));
                grossSale += sign * amount;
                gross += sign * (amount - Math.abs(dbl(flow, "Qty")) * purcPrice(srv, flow));
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("GMV", fmt(paid));
        r.addProperty("BillCount", count);
        r.addProperty("PerCustomerTransaction", fmt(count == 0 ? 0 : (sale - ret) / count));
        r.addProperty("GrossAmount", fmt(gross));
        r.addProperty("SaleAmt", fmt(sale - ret));
        r.addProperty("GrossSaleAmount", fmt(grossSale));
        return r;
    }

    /** MainActivity's tiles: today's and yesterday's figures of the session's branch, and today's homeData figures (the keys 首页自定义指标 saves). */
    private static JsonObject home(JsonObject body, StubServer srv) {
        JsonObject r = new JsonObject();
        Calendar c = Calendar.getInstance();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        c.add(Calendar.DATE, -1);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        JsonObject scope = new JsonObject();
        scope.add("SessionKey", body.get("SessionKey"));
        scope.addProperty("BranchId", srv.session(body).get("BranchId").getAsLong());
        dayFigures(r, "Today", today, scope, srv);
        dayFigures(r, "Yesterday", yesterday, scope, srv);
        scope.addProperty("StartDate", today);
        homeData(scope, srv).entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
        double stock = 0;
        for (JsonObject st : stocks(srv, scope)) {
            JsonObject item = srv.find("Items", "Id", st.get("ItemId").getAsLong());
            if (item != null) stock += dbl(st, "Qty") * dbl(item, "PurcPrice");
        }
        r.addProperty("StockAmount", fmt(stock));
        return r;
    }

    private static void dayFigures(JsonObject r, String prefix, String day, JsonObject scope, StubServer srv) {
        Date from = day(day, false), to = day(day, true);
        double sale = 0, ret = 0, gross = 0;
        int saleCount = 0, retCount = 0;
        double[] in = new double[5], out = new double[5];
        for (JsonObject b : bills(srv, scope, from, to)) {
            int sign = sign(b);
            if (sign > 0) {
                sale += money(b);
                saleCount++;
            } else {
                ret += money(b);
                retCount++;
            }
            for (JsonElement f : arr(b, "SaleFlows")) {
                JsonObject flow = f.getAsJsonObject();
                gross += sign * (Math.abs(dbl(flow, "Amount")) - Math.abs(dbl(flow, "Qty")) * purcPrice(srv, flow));
            }
            for (JsonElement p : arr(b, "PayFlows")) {
                JsonObject pay = p.getAsJsonObject();
                int kind = payKind(srv, pay);
                if (sign > 0) in[kind] += dbl(pay, "PayAmt");
                else out[kind] -= dbl(pay, "PayAmt");
            }
        }
        double saving = 0, savingBack = 0;
        int savingCount = 0, savingBackCount = 0;
        for (JsonObject sb : rowsBetween(srv.table("MemberSavingBills"), "OperationTime", from, to)) {
            if (dbl(sb, "Type") == 1) {
                saving += Math.abs(dbl(sb, "RealAmount"));
                savingCount++;
            } else {
                savingBack += Math.abs(dbl(sb, "RealAmount"));
                savingBackCount++;
            }
        }
        r.addProperty(prefix + "SaleAmount", fmt(sale));
        r.addProperty(prefix + "BillCount", saleCount);
        r.addProperty(prefix + "ReturnAmount", fmt(ret));
        r.addProperty(prefix + "ReturnCount", retCount);
        r.addProperty(prefix + "GrossAmount", fmt(gross));
        r.addProperty(prefix + "SavingAmount", fmt(saving));
        r.addProperty(prefix + "SavingCount", savingCount);
        r.addProperty(prefix + "ReturnSavingAmount", fmt(savingBack));
        r.addProperty(prefix + "ReturnSavingCount", savingBackCount);
        r.addProperty(prefix + "MemberAddCount", rowsBetween(srv.table("Members"), "CreateDate", from, to).size());
        String[] kinds = {"Cash", "Card", "Wx", "Alipay", "Other"};
        for (int i = 0; i < kinds.length; i++) {
            r.addProperty(prefix + kinds[i] + "InAmount", fmt(in[i]));
            r.addProperty(prefix + kinds[i] + "OutAmount", fmt(out[i]));
        }
        r.addProperty(prefix + "SavingInAmount", fmt(saving));
        r.addProperty(prefix + "SavingOutAmount", fmt(savingBack));
    }

    /** 0 cash, 1 bank card, 2 WeChat, 3 Alipay, 4 other: by the payment's code in the seed. */
    private static int payKind(StubServer srv, JsonObject pay) {
        JsonObject p = srv.find("Payments", "Id", str(pay, "PaymentId"));
        String code = p == null ? "" : str(p, "Code").toUpperCase();
        if (code.equals("CAS")) return 0;
        if (code.equals("CRD")) return 1;
        if (code.startsWith("WX") || code.equals("WEC")) return 2;
        if (code.startsWith("ALI") || code.equals("ZFB")) return 3;
        return 4;
    }

    // ---- branches ----

    private static JsonObject branchList(JsonObject body, StubServer srv) {
        long tenant = srv.session(body).get("TenantId").getAsLong();
        JsonArray out = new JsonArray();
        for (JsonElement e : srv.table("Branches")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("TenantId").getAsLong() != tenant) continue;
            JsonObject o = new JsonObject();
            o.addProperty("Id", b.get("Id").getAsLong());
            o.addProperty("Name", str(b, "BranchName"));
            o.addProperty("Code", str(b, "BranchCode"));
            out.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("Branchs", out);
        return r;
    }

    // ---- messages ----

    /** One low-stock notice for the session's branch when any item is at or under its limit. */
    private static JsonObject getMessages(JsonObject body, StubServer srv) {
        List<JsonObject> low = lowStock(srv, body);
        JsonArray list = new JsonArray();
        if (!low.isEmpty()) {
            JsonObject m = new JsonObject();
            m.addProperty("MessageTitle", "低库存商品提醒");
            m.addProperty("MessageContent", str(low.get(0), "ItemName") + "等" + low.size() + "种商品库存不足，请及时补货");
            m.addProperty("DateTime", now());
            m.addProperty("ApiUrl", "client/clientsystem/GetLowStock");
            list.add(m);
        }
        JsonObject r = new JsonObject();
        r.add("MessagesList", list);
        return r;
    }

    private static JsonObject getLowStock(JsonObject body, StubServer srv) {
        JsonArray list = new JsonArray();
        for (JsonObject row : lowStock(srv, body)) {
            JsonObject o = new JsonObject();
            o.add("ItemCode", row.get("ItemCode"));
            o.add("ItemName", row.get("ItemName"));
            o.add("UnitName", row.get("UnitName"));
            o.add("Qty", row.get("StockQty"));
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.addProperty("DateTime", now());
        r.add("StockQtyList", list);
        return r;
    }

    private static JsonObject stockWarning(JsonObject body, StubServer srv) {
        JsonArray list = new JsonArray();
        for (JsonObject row : lowStock(srv, body)) list.add(row);
        JsonObject r = new JsonObject();
        r.addProperty("Code", 0);
        r.addProperty("Message", "");
        r.add("Messages", list);
        return r;
    }

    /** The items of the session's branch whose stock is at or under their lower limit. */
    private static List<JsonObject> lowStock(StubServer srv, JsonObject body) {
        JsonObject scope = new JsonObject();
        scope.add("SessionKey", body.get("SessionKey"));
        scope.addProperty("BranchId", srv.session(body).get("BranchId").getAsLong());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject st : stocks(srv, scope)) {
            if (dbl(st, "Qty") > dbl(st, "LowerLimit")) continue;
            JsonObject item = srv.find("Items", "Id", st.get("ItemId").getAsLong());
            if (item == null) continue;
            JsonObject o = new JsonObject();
            o.add("ItemCode", item.get("ItemCode"));
            o.add("ItemName", item.get("ItemName"));
            o.add("UnitName", item.get("UnitName"));
            o.addProperty("StockQty", dbl(st, "Qty"));
            o.addProperty("LowerLimit", dbl(st, "LowerLimit"));
            out.add(o);
        }
        return out;
    }

    // ---- shared with ReportApi ----

    /** The branch a request asks for: 0 (or none) is every branch of the tenant. */
    static long branch(JsonObject body) {
        String b = str(body, "BranchId").trim();
        if (b.isEmpty() || b.equals("null")) return 0;
        try {
            return Long.parseLong(b);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean inScope(StubServer srv, JsonObject body, JsonObject row) {
        JsonObject session = srv.session(body);
        JsonElement t = row.get("TenantId");
        if (t != null && !t.isJsonNull() && t.getAsLong() != session.get("TenantId").getAsLong()) return false;
        long branch = branch(body);
        return branch == 0 || (row.has("BranchId") && str(row, "BranchId").equals(String.valueOf(branch)));
    }

    /** The stored bills of the request's tenant and branch dated from .. to. */
    static List<JsonObject> bills(StubServer srv, JsonObject body, Date from, Date to) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : rowsBetween(srv.table("Bills"), "BillDate", from, to)) {
            int way = (int) dbl(b, "SaleWay");
            if ((way == SALE || way == RETURN) && inScope(srv, body, b)) out.add(b);
        }
        return out;
    }

    static List<JsonObject> stocks(StubServer srv, JsonObject body) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : srv.table("Stocks")) {
            if (inScope(srv, body, e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    static List<JsonObject> rowsBetween(JsonArray rows, String dateField, Date from, Date to) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : rows) {
            JsonObject r = e.getAsJsonObject();
            Date d = time(str(r, dateField));
            if (d != null && !d.before(from) && !d.after(to)) out.add(r);
        }
        return out;
    }

    /** +1 for a sale, -1 for a return. */
    static int sign(JsonObject bill) {
        return (int) dbl(bill, "SaleWay") == RETURN ? -1 : 1;
    }

    static double money(JsonObject bill) {
        return Math.abs(dbl(bill, "SaleMoney"));
    }

    static double purcPrice(StubServer srv, JsonObject flow) {
        JsonObject item = srv.find("Items", "ItemCode", str(flow, "ItemCode"));
        return item == null ? 0 : dbl(item, "PurcPrice");
    }

    /** A day as the app sends it ("2019-4-1", "2019-04-01", "2019-04-01 23:59:59"): its start or its end. */
    static Date day(String text, boolean end) {
        if (text == null || text.trim().isEmpty()) return null;
        String t = text.trim();
        try {
            Date d = new SimpleDateFormat("yyyy-M-d").parse(t.split(" ")[0]);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            if (end) {
                c.set(Calendar.HOUR_OF_DAY, 23);
                c.set(Calendar.MINUTE, 59);
                c.set(Calendar.SECOND, 59);
                c.set(Calendar.MILLISECOND, 999);
            }
            return c.getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    static Date time(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        for (String f : new String[]{"yyyy-M-d H:m:s", "yyyy-M-d H:m", "yyyy-M-d"}) {
            try {
                return new SimpleDateFormat(f).parse(text.trim().replace('T', ' '));
            } catch (ParseException ignored) {
                // next form
            }
        }
        return null;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JsonArray arr(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double dbl(JsonObject o, String name) {
        String s = str(o, name).trim();
        if (s.isEmpty()) return 0;
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Two decimals, as the screens show money. */
    static String fmt(double v) {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
