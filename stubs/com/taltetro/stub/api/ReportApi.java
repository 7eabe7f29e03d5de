/*
 * Stand-in for the app server's report endpoints (overview, business, finance and salesman
 * analysis), computed from the same stored bills, saving bills, members and stock rows as HomeApi,
 * and from the approved purchase receive ("PI") and return ("RO") sheets in "PurchaseSheets".
 *
 * Every request names a metric (QueryType, the app's OverViewSearchType value), a time dimension
 * (QueryDateType: 0 day, 1 month, 2 quarter, 3 year), StartDate, EndDate (empty: the start day)
 * and BranchId (0: all). The chart's points (DataByTimeIndexs) are hours of a single day, days of a
 * longer day range or of a month, and months of a quarter or a year.
 */
package com.taltetro.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltetro.stub.StubServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.taltetro.stub.api.HomeApi.arr;
import static com.taltetro.stub.api.HomeApi.bills;
import static com.taltetro.stub.api.HomeApi.dbl;
import static com.taltetro.stub.api.HomeApi.fmt;
import static com.taltetro.stub.api.HomeApi.money;
import static com.taltetro.stub.api.HomeApi.purcPrice;
import static com.taltetro.stub.api.HomeApi.rowsBetween;
import static com.taltetro.stub.api.HomeApi.sign;
import static com.taltetro.stub.api.HomeApi.stocks;
import static com.taltetro.stub.api.HomeApi.str;

public final class ReportApi {
    private ReportApi() {
    }

    /** The overview's items, in the order ScreenDialog offers them. */
    private static final String[] OVERVIEW_NAMES = {"营业额", "营业笔数", "销售额", "销售笔数", "充值额", "充值笔数", "退货额", "退货笔数"};
    private static final int[] OVERVIEW_TYPES = {20, 21, 0, 1, 10, 11, 4, 5};
    /** Metrics that are counts, shown without decimals. */
    private static final int[] COUNTS = {1, 5, 11, 21, 30, 31};

    public static void install(StubServer s) {
        s.on("client/clientreport/generalview", ReportApi::generalView);
        s.on("client/clientreport/financeanalysis", (b, srv) -> series(b, srv, dflt(b, 70)));
        s.on("client/clientreport/managementofsale", (b, srv) -> series(b, srv, dflt(b, 0)));
        s.on("client/clientreport/managementofmember", (b, srv) -> series(b, srv, dflt(b, 30)));
        s.on("client/clientreport/managementofsaving", (b, srv) -> series(b, srv, dflt(b, 10)));
        s.on("client/clientreport/managementofstock", (b, srv) -> series(b, srv, dflt(b, 40)));
        s.on("client/clientreport/managementofpurchase", (b, srv) -> series(b, srv, dflt(b, 50)));
        s.on("client/clientreport/managementofpromotion", ReportApi::promotion);
        s.on("client/clientreport/managementofitem", ReportApi::topItems);
        s.on("client/clientreport/managementofbranch", ReportApi::branches);
        s.on("client/clientreport/salemandeduct", ReportApi::salemanDeduct);
    }

    private static int dflt(JsonObject body, int type) {
        return str(body, "QueryType").isEmpty() ? type : (int) dbl(body, "QueryType");
    }

    // ---- replies ----

    private static JsonObject generalView(JsonObject body, StubServer srv) {
        Range r = Range.of(body);
        if (r == null) return StubServer.error("日期格式不正确");
        JsonObject reply = series(body, srv, dflt(body, 20));
        JsonObject items = new JsonObject();
        for (int i = 0; i < OVERVIEW_NAMES.length; i++)
            items.addProperty(OVERVIEW_NAMES[i], show(OVERVIEW_TYPES[i], metric(srv, body, OVERVIEW_TYPES[i], r.from, r.to)));
        reply.add("DataByItems", items);
        return reply;
    }

    /** A metric over the range: its points, its rows (one per point) and its total. */
    private static JsonObject series(JsonObject body, StubServer srv, int type) {
        Range r = Range.of(body);
        if (r == null) return StubServer.error("日期格式不正确");
        JsonObject points = new JsonObject();
        JsonObject rows = new JsonObject();
        for (Bucket b : r.buckets()) {
            String v = show(type, metric(srv, body, type, b.from, b.to));
            points.addProperty(String.valueOf(b.index), v);
            rows.addProperty(b.label, v);
        }
        JsonObject reply = new JsonObject();
        reply.add("DataByTimeIndexs", points);
        reply.add("DataByItems", rows);
        reply.addProperty("Total", show(type, metric(srv, body, type, r.from, r.to)));
        return reply;
    }

    /** Promotion items' sales: the series, and per item its value and share. */
    private static JsonObject promotion(JsonObject body, StubServer srv) {
        int type = dflt(body, 60);
        JsonObject reply = series(body, srv, type);
        if (reply.has("Message")) return reply;
        Range r = Range.of(body);
        Map<String, Double> per = perItem(srv, body, r, type == 61, true);
        double total = 0;
        for (double v : per.values()) total += v;
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Double> e : per.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("Key", e.getKey());
            o.addProperty("Value", fmt(e.getValue()));
            o.addProperty("Percent", total == 0 ? "0.00%" : fmt(e.getValue() * 100 / total) + "%");
            list.add(o);
        }
        reply.add("DataByItems", list);
        return reply;
    }

    /** Items ranked by sales amount (QueryType 0) or quantity (2). */
    private static JsonObject topItems(JsonObject body, StubServer srv) {
        Range r = Range.of(body);
        if (r == null) return StubServer.error("日期格式不正确");
        JsonObject reply = new JsonObject();
        reply.add("TopItems", ranked(perItem(srv, body, r, dflt(body, 0) == 2, false)));
        return reply;
    }

    /** Branches ranked by sales amount (QueryType 0) or bill count (1). */
    private static JsonObject branches(JsonObject body, StubServer srv) {
        Range r = Range.of(body);
        if (r == null) return StubServer.error("日期格式不正确");
        int type = dflt(body, 0);
        long tenant = srv.session(body).get("TenantId").getAsLong();
        Map<String, Double> per = new LinkedHashMap<>();
        for (JsonElement e : srv.table("Branches")) {
            JsonObject br = e.getAsJsonObject();
            if (br.get("TenantId").getAsLong() != tenant) continue;
            JsonObject scope = body.deepCopy();
            scope.addProperty("BranchId", br.get("Id").getAsLong());
            per.put(str(br, "BranchName"), metric(srv, scope, type == 1 ? 1 : 0, r.from, r.to));
        }
        JsonObject reply = new JsonObject();
        reply.add("SaleBranchs", ranked(per));
        return reply;
    }

    /** Commission (QueryType 80) as a series, or the salesmen ranked by commission (81). */
    private static JsonObject salemanDeduct(JsonObject body, StubServer srv) {
        int type = dflt(body, 80);
        if (type != 81) return series(body, srv, 80);
        Range r = Range.of(body);
        if (r == null) return StubServer.error("日期格式不正确");
        Map<String, double[]> per = new LinkedHashMap<>();
        double total = 0;
        for (JsonObject bill : bills(srv, body, r.from, r.to)) {
            int sign = sign(bill);
            for (JsonElement f : arr(bill, "SaleFlows")) {
                JsonObject flow = f.getAsJsonObject();
                String id = str(flow, "SalesmanId");
                if (id.isEmpty() || dbl(flow, "SalesmanId") == 0) continue;
                JsonObject op = srv.find("Operators", "Id", (long) dbl(flow, "SalesmanId"));
                String name = op == null ? "营业员" + id : str(op, "Name");
                double[] v = per.computeIfAbsent(name, k -> new double[2]);
                v[0] += sign * Math.abs(dbl(flow, "Amount"));
                v[1] += sign * dbl(flow, "SalesmanAmt");
                total += sign * dbl(flow, "SalesmanAmt");
            }
        }
        List<Map.Entry<String, double[]>> list = new ArrayList<>(per.entrySet());
        list.sort((a, b) -> Double.compare(b.getValue()[1], a.getValue()[1]));
        JsonArray out = new JsonArray();
        for (Map.Entry<String, double[]> e : list) {
            JsonObject o = new JsonObject();
            o.addProperty("Name", e.getKey());
            o.addProperty("SaleAmount", fmt(e.getValue()[0]));
            o.addProperty("DeductAmount", fmt(e.getValue()[1]));
            out.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("TopSalemans", out);
        reply.addProperty("Total", fmt(total));
        return reply;
    }

    // ---- figures ----

    /** One metric (OverViewSearchType value) of the request's tenant and branch over from .. to. */
    static double metric(StubServer srv, JsonObject body, int type, Date from, Date to) {
        switch (type) {
            case 10:
            case 11: {
                double amount = 0;
                int count = 0;
                for (JsonObject sb : rowsBetween(srv.table("MemberSavingBills"), "OperationTime", from, to)) {
                    if (dbl(sb, "Type") != 1 || !memberInScope(srv, body, (long) dbl(sb, "MemberId"))) continue;
                    amount += Math.abs(dbl(sb, "RealAmount"));
                    count++;
                }
                return type == 10 ? amount : count;
            }
            case 30:
            case 31: {
                int count = 0;
                for (JsonElement e : srv.table("Members")) {
                    JsonObject m = e.getAsJsonObject();
                    if (!memberInScope(srv, body, (long) dbl(m, "Id"))) continue;
                    Date made = HomeApi.time(str(m, "CreateDate"));
                    if (type == 30 ? (made == null || !made.after(to)) : (made != null && !made.before(from) && !made.after(to)))
                        count++;
                }
                return count;
            }
            case 40:
            case 41:
            case 42: {
                double v = 0;
                for (JsonObject st : stocks(srv, body)) {
                    JsonObject item = srv.find("Items", "Id", (long) dbl(st, "ItemId"));
                    if (item == null) continue;
                    v += dbl(st, "Qty") * (type == 40 ? dbl(item, "PurcPrice") : type == 41 ? dbl(item, "SalePrice") : 1);
                }
                return v;
            }
            case 50:
            case 51: {
                double v = 0;
                for (JsonObject p : rowsBetween(srv.table("PurchaseSheets"), "ApproveDate", from, to)) {
                    String kind = str(p, "SheetType");
                    if (!"1".equals(str(p, "Status")) || !(kind.equals("PI") || kind.equals("RO")) || !HomeApi.inScope(srv, body, p))
                        continue;
                    int sign = kind.equals("PI") ? 1 : -1;
                    if (type == 50) {
                        v += sign * Math.abs(dbl(p, "Amount"));
                    } else {
                        for (JsonElement l : arr(p, "Items")) v += sign * Math.abs(dbl(l.getAsJsonObject(), "Qty"));
                    }
                }
                return v;
            }
            default:
                break;
        }
        double sale = 0, ret = 0, qty = 0, cost = 0, promo = 0, promoQty = 0, deduct = 0;
        int sales = 0, returns = 0;
        for (JsonObject bill : bills(srv, body, from, to)) {
            int sign = sign(bill);
            if (sign > 0) {
                sale += money(bill);
                sales++;
            } else {
                ret += money(bill);
                returns++;
            }
            for (JsonElement f : arr(bill, "SaleFlows")) {
                JsonObject flow = f.getAsJsonObject();
                double q = Math.abs(dbl(flow, "Qty"));
                qty += sign * q;
                cost += sign * q * purcPrice(srv, flow);
                deduct += sign * dbl(flow, "SalesmanAmt");
                if (promoted(srv, flow)) {
                    promo += sign * Math.abs(dbl(flow, "Amount"));
                    promoQty += sign * q;
                }
            }
        }
        switch (type) {
            case 0: return sale;
            case 1: return sales;
            case 2: return qty;
            case 4: return ret;
            case 5: return returns;
            case 20: return sale - ret;
            case 21: return sales + returns;
            case 60: return promo;
            case 61: return promoQty;
            case 70: return sale - ret - cost;
            case 71: return sale - ret == 0 ? 0 : (sale - ret - cost) * 100 / (sale - ret);
            case 80: return deduct;
            default: return 0;
        }
    }

    private static boolean memberInScope(StubServer srv, JsonObject body, long memberId) {
        JsonObject m = srv.find("Members", "Id", memberId);
        return m != null && HomeApi.inScope(srv, body, m);
    }

    private static boolean promoted(StubServer srv, JsonObject flow) {
        JsonObject item = srv.find("Items", "ItemCode", str(flow, "ItemCode"));
        return item != null && srv.find("PromotionItems", "ItemId", (long) dbl(item, "Id")) != null;
    }

    /** Sales amount (or quantity) per item name; only promotion items when asked. */
    private static Map<String, Double> perItem(StubServer srv, JsonObject body, Range r, boolean byQty, boolean promoOnly) {
        Map<String, Double> per = new LinkedHashMap<>();
        for (JsonObject bill : bills(srv, body, r.from, r.to)) {
            int sign = sign(bill);
            for (JsonElement f : arr(bill, "SaleFlows")) {
                JsonObject flow = f.getAsJsonObject();
                if (promoOnly && !promoted(srv, flow)) continue;
                JsonObject item = srv.find("Items", "ItemCode", str(flow, "ItemCode"));
                String name = item == null ? str(flow, "ItemCode") : str(item, "ItemName");
                double v = sign * Math.abs(dbl(flow, byQty ? "Qty" : "Amount"));
                per.merge(name, v, Double::sum);
            }
        }
        return per;
    }

    private static JsonArray ranked(Map<String, Double> per) {
        List<Map.Entry<String, Double>> list = new ArrayList<>(per.entrySet());
        list.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Double> e : list) {
            JsonObject o = new JsonObject();
            o.addProperty("Name", e.getKey());
            o.addProperty("Value", fmt(e.getValue()));
            out.add(o);
        }
        return out;
    }

    private static String show(int type, double v) {
        for (int c : COUNTS) if (c == type) return String.valueOf(Math.round(v));
        return fmt(v);
    }

    // ---- the time dimension ----

    private static final class Bucket {
        int index;
        String label;
        Date from;
        Date to;
    }

    private static final class Range {
        Date from;
        Date to;
        int dateType;

        static Range of(JsonObject body) {
            String start = str(body, "StartDate");
            String end = str(body, "EndDate").isEmpty() ? start : str(body, "EndDate");
            Range r = new Range();
            r.from = HomeApi.day(start, false);
            r.to = HomeApi.day(end, true);
            r.dateType = (int) dbl(body, "QueryDateType");
            return r.from == null || r.to == null || r.to.before(r.from) ? null : r;
        }

        /** Hours of one day; days of a day range or a month; months of a quarter or a year. */
        List<Bucket> buckets() {
            List<Bucket> out = new ArrayList<>();
            Calendar c = Calendar.getInstance();
            c.setTime(from);
            boolean oneDay = to.getTime() - from.getTime() < 24L * 3600 * 1000;
            int field = oneDay ? Calendar.HOUR_OF_DAY : dateType >= 2 ? Calendar.MONTH : Calendar.DATE;
            while (!c.getTime().after(to)) {
                Bucket b = new Bucket();
                b.from = c.getTime();
                if (field == Calendar.HOUR_OF_DAY) {
                    b.index = c.get(Calendar.HOUR_OF_DAY);
                    b.label = b.index + "时";
                } else if (field == Calendar.MONTH) {
                    b.index = c.get(Calendar.MONTH) + 1;
                    b.label = b.index + "月";
                } else {
                    b.index = dateType == 1 ? c.get(Calendar.DAY_OF_MONTH) : out.size() + 1;
                    b.label = (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
                }
                c.add(field, 1);
                Date next = c.getTime();
                b.to = new Date(Math.min(next.getTime() - 1, to.getTime()));
                out.add(b);
            }
            return out;
        }
    }
}
