/*
 * Stand-in for the app server's cashier endpoints (bill commit, recent bills, return query and
 * price check, salesmen, supervisor grant, shift report, cloud item lookup and quick create,
 * member coupons) and for the wallet gateways the till reaches through the platform (Alipay and
 * WeChat face-to-face pay), computed from the seed's items, members, operators and payments and
 * from the bills committed here. Bestpay and SxPay, which the till calls at their own addresses, are
 * reached here by the path of those addresses (the stub.url setting keeps the path).
 *
 * A stored bill (table "Bills") is the "Bill" object of client/clientbill/commit with Id, HexId,
 * TenantId, BranchId, OperatorId, OperatorCode, OperDate and BillDate ("yyyy-MM-dd HH:mm:ss"); its
 * sale lines carry HexId, ItemId, ItemName, UnitName, Specification, MinPrice and ReturnQty (what later
 * returns took back), its pay lines PaymentCode and PaymentName. A YHJ pay line uses up the coupon its
 * PayCardNo names, an SCO line takes its PayScore off the member. The wallet stand-ins answer as a
 * plain gateway would: a code pay or a refund succeeds, a QR code is paid at its first query.
 */
package com.taltetro.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.taltetro.stub.StubServer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CashierApi {
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    /** The till's discount kinds by name, in their declared order (the order is what bills store). */
    private static final List<String> DISCOUNT_TYPES = new ArrayList<>();

    static {
        for (Enum<?> e : com.taltetro.tdhelper.model.PosEnumDiscountType.values())
            DISCOUNT_TYPES.add(e.name());
    }

    private CashierApi() {
    }

    public static void install(StubServer s) {
        s.on("client/clientbill/commit", CashierApi::commit);
        s.on("client/clientbill/getlastbills", CashierApi::lastBills);
        s.on("client/clientbill/returnquery", CashierApi::returnQuery);
        s.on("client/clientbill/checkgetprice", CashierApi::checkPrice);
        s.on("client/clientbill/salesmangetlist", (body, srv) -> {
            long tenant = srv.session(body).get("TenantId").getAsLong();
            // the standard edition (ProductType "0") reads each salesman's Name as "code(name)"
            boolean pro = "10".equals(str(srv.find("Tenants", "Id", tenant), "ProductType"));
            JsonArray list = new JsonArray();
            for (JsonElement e : srv.table("Salesmen")) {
                JsonObject row = e.getAsJsonObject();
                if (row.get("TenantId").getAsLong() != tenant || !"Y".equals(str(row, "Status"))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("Id", row.get("Id").getAsLong());
                o.addProperty("Code", str(row, "Code"));
                o.addProperty("Name", pro ? str(row, "Name") : str(row, "Code") + "(" + str(row, "Name") + ")");
                list.add(o);
            }
            JsonObject r = new JsonObject();
            r.add("SalesmanList", list);
            return r;
        });
        s.on("client/clientsystem/cashiergrant", CashierApi::cashierGrant);
        s.on("client/clientsystem/cashierreport", CashierApi::cashierReport);
        s.on("client/clientitems/ItemCreate", CashierApi::itemCreate);
        s.on("/client/ClientCoupon/QueryCouponByMember", CashierApi::couponsByMember);
        s.on("/client/ClientCoupon/ValidateCouponByCode", CashierApi::validateCoupon);
        s.on("platform/api/clientalipay/alipaycommit", CashierApi::alipay);
        s.on("platform/api/clientwxpay/wxpaycommit", CashierApi::wxpay);
        // Bestpay (form fields, amounts in fen): a code pay is paid at once, a refund or reversal succeeds.
        s.on("barcode/placeOrder", (body, srv) -> {
            JsonObject trade = newTrade(srv, "EF", str(body, "orderNo"), yuan(str(body, "orderAmt")), false);
            JsonObject result = new JsonObject();
            result.addProperty("transStatus", "B");
            result.addProperty("ourTransNo", str(trade, "TradeNo"));
            result.addProperty("transAmt", str(body, "orderAmt"));
            return bestpay(result);
        });
        s.on("refund/commonRefund", (body, srv) -> {
            JsonObject trade = srv.find("WalletTrades", "OutTradeNo", str(body, "oldOrderNo"));
            if (trade == null)
                return StubServer.error("原交易不存在");
            trade.addProperty("Refunded", round(dbl(trade, "Refunded") + Double.parseDouble(yuan(str(body, "transAmt")))));
            return bestpay(new JsonObject());
        });
        // The body is ignored and no trade is looked up or changed, so even an unknown order
        // number succeeds. After a reversal, the trade still stands as PAID with nothing refunded,
        // although a real reversal cancels the payment.
        s.on("reverse/reverse", (body, srv) -> bestpay(new JsonObject()));
        s.on("query/queryOrder", (body, srv) -> {
            JsonObject trade = srv.find("WalletTrades", "OutTradeNo", str(body, "orderNo"));
            JsonObject r = new JsonObject();
            r.addProperty("return_code", "SUCCESS");
            r.addProperty("result_code", "SUCCESS");
            r.addProperty("trade_state", trade == null ? "NOTPAY" : "SUCCESS");
            return r;
        });
        // SxPay (JSON): code pay and refund succeed, a QR code is paid at its first query.
        s.on("pay/tradepay", (body, srv) -> sxpay(newTrade(srv, "SXP", str(body, "out_request_no"), str(body, "total_amount"), false)));
        s.on("pay/tradeprecreate", (body, srv) -> {
            JsonObject trade = newTrade(srv, "SXP", str(body, "out_request_no"), str(body, "total_amount"), true);
            JsonObject r = sxpay(trade);
            r.addProperty("qr_code", "SXP-QR-" + str(trade, "TradeNo"));
            return r;
        });
        s.on("pay/tradequery", (body, srv) -> {
            JsonObject trade = srv.find("WalletTrades", "OutTradeNo", str(body, "out_request_no"));
            if (trade == null)
                return StubServer.error("交易不存在");
            trade.addProperty("Status", "PAID");
            return sxpay(trade);
        });
        s.on("pay/traderefund", (body, srv) -> {
            JsonObject r = new JsonObject();
            r.addProperty("code", "SUCCESS");
            r.addProperty("msg", "");
            return r;
        });
    }

    private static JsonObject bestpay(JsonObject result) {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.add("result", result);
        r.addProperty("errorCode", "");
        r.addProperty("errorMsg", "");
        return r;
    }

    private static JsonObject sxpay(JsonObject trade) {
        JsonObject r = new JsonObject();
        r.addProperty("code", "SUCCESS");
        r.addProperty("msg", "");
        r.addProperty("trade_status", "TRADE_SUCCESS");
        r.addProperty("trade_no", str(trade, "TradeNo"));
        r.addProperty("out_request_no", str(trade, "OutTradeNo"));
        r.addProperty("total_amount", str(trade, "Amount"));
        return r;
    }

    private static String yuan(String fen) {
        return fen.isEmpty() ? "0" : String.valueOf(Long.parseLong(fen) / 100.0);
    }

    // ---- bills ----

    private static JsonObject commit(JsonObject body, StubServer srv) {
        JsonObject session = srv.session(body);
        long tenant = session.get("TenantId").getAsLong();
        JsonObject bill = body.getAsJsonObject("Bill").deepCopy();
        String billNo = str(bill, "BillNo");
        if (billNo.isEmpty())
            return StubServer.error("单号不能为空");
        for (JsonObject b : rows(srv, "Bills", tenant))
            if (billNo.equals(str(b, "BillNo")))
                return StubServer.error("单号" + billNo + "已上传");
        int saleWay = bill.get("SaleWay").getAsInt();
        JsonArray sales = bill.getAsJsonArray("SaleFlows");
        JsonArray pays = bill.getAsJsonArray("PayFlows");
        if (sales == null || sales.size() == 0)
            return StubServer.error("单据没有商品");

        JsonObject source = null;
        String sourceNo = str(bill, "SourceBillNo");
        if (saleWay == 1 && !sourceNo.isEmpty()) {
            source = findBill(srv, tenant, sourceNo);
            if (source == null)
                return StubServer.error("原单" + sourceNo + "不存在");
        }
        long lineId = nextLineId(srv);
        double saleMoney = 0;
        List<JsonObject> soldLines = new ArrayList<>();
        for (JsonElement e : sales) {
            JsonObject line = e.getAsJsonObject();
            JsonObject item = srv.find("Items", "Id", Long.parseLong(str(line, "HexItemId"), 16));
            if (item == null)
                return StubServer.error("商品" + str(line, "ItemCode") + "不存在");
            double qty = line.get("Qty").getAsDouble();
            if (source != null) {
                // A return line names the sold line by HexId; it may take back what that line has left.
                JsonObject sold = soldLine(source, str(line, "HexId"));
                if (sold == null)
                    return StubServer.error("原单没有商品" + str(line, "ItemCode"));
                double left = sold.get("Qty").getAsDouble() - dbl(sold, "ReturnQty");
                if (-qty > left + 1e-6)
                    return StubServer.error("商品" + str(item, "ItemName") + "退货数量超过可退数量" + trim(left));
                soldLines.add(sold);
            }
            line.addProperty("HexId", Long.toHexString(lineId++));
            line.addProperty("ItemId", item.get("Id").getAsLong());
            line.addProperty("DiscountType", discountOrdinal(line.get("DiscountType")));
            line.addProperty("ItemName", str(item, "ItemName"));
            line.addProperty("UnitName", str(item, "UnitName"));
            line.addProperty("Specification", str(item, "Specification"));
            line.addProperty("MinPrice", dbl(item, "MinPrice"));
            line.addProperty("ReturnQty", 0);
            if (line.has("SalesmanId") && !line.has("SalesmanAmt"))
                line.add("SalesmanAmt", line.get("Amount"));   // the salesman is credited with the line's amount
            saleMoney += line.get("Amount").getAsDouble();
        }
        double paid = 0;
        for (JsonElement e : pays) {
            JsonObject pay = e.getAsJsonObject();
            JsonObject payment = srv.find("Payments", "Id", pay.get("PaymentId").getAsLong());
            if (payment == null)
                return StubServer.error("支付方式不存在");
            if (!pay.has("PayCardNo")) pay.add("PayCardNo", JsonNull.INSTANCE);
            pay.addProperty("PaymentCode", str(payment, "Code"));
            pay.addProperty("PaymentName", str(payment, "Name"));
            paid += pay.get("PayAmt").getAsDouble();
        }
        // The payments (change and rounding rows included) settle the bill; a refund of a sold bill
        // may give back less than its lines (small change kept).
        if (Math.abs(round(saleMoney) - round(bill.get("SaleMoney").getAsDouble())) > 0.005)
            return StubServer.error("单据金额与商品金额不符");
        boolean settled = source == null ? Math.abs(round(paid) - round(saleMoney)) <= 0.005
                : Math.abs(round(paid)) <= Math.abs(round(saleMoney)) + 0.005 && paid * saleMoney >= 0;
        if (!settled)
            return StubServer.error("付款金额与单据金额不符");

        JsonObject member = null;
        if (bill.has("HexMemberId") && !bill.get("HexMemberId").isJsonNull()) {
            member = srv.find("Members", "Id", Long.parseLong(str(bill, "HexMemberId"), 16));
            if (member == null)
                return StubServer.error("会员不存在");
        }
        // A coupon paid with (its code the pay row's card number) must be unused; points paid need a member who holds them.
        List<JsonObject> coupons = new ArrayList<>();
        long score = 0;
        for (JsonElement e : pays) {
            JsonObject pay = e.getAsJsonObject();
            if ("SCO".equalsIgnoreCase(str(pay, "PaymentCode")))
                score += pay.has("PayScore") ? pay.get("PayScore").getAsLong() : 0;
            if (!"YHJ".equalsIgnoreCase(str(pay, "PaymentCode")) || source != null) continue;
            JsonObject coupon = srv.find("Coupons", "Code", str(pay, "PayCardNo"));
            if (coupon == null || "Y".equals(str(coupon, "Used")))
                return StubServer.error("优惠券" + str(pay, "PayCardNo") + "不存在或已使用");
            coupons.add(coupon);
        }
        if (score != 0 && member == null)
            return StubServer.error("积分抵现需要会员");
        if (score > 0 && score > dbl(member, "Score"))
            return StubServer.error("积分不足，当前积分" + trim(dbl(member, "Score")));
        double stored = 0;
        for (JsonElement e : pays) {
            if ("SAV".equalsIgnoreCase(str(e.getAsJsonObject(), "PaymentCode")))
                stored += e.getAsJsonObject().get("PayAmt").getAsDouble();
        }
        if (stored != 0) {
            if (member == null)
                return StubServer.error("储值卡支付需要会员");
            if (stored > dbl(member, "Balance") + 1e-6)
                return StubServer.error("储值余额不足，余额" + dbl(member, "Balance"));
            member.addProperty("Balance", round(dbl(member, "Balance") - stored));
            JsonObject statement = MemberApi.bill(srv, "MemberSavingBills", member, 2, "储值消费", billNo);
            statement.addProperty("Amount", Math.abs(stored));
            statement.addProperty("RealAmount", 0);
            statement.addProperty("RemainAccount", dbl(member, "Balance"));
        }
        // A line sold on a member's times card uses up that many times of the card.
        for (JsonElement e : sales) {
            String cardId = str(e.getAsJsonObject(), "CardId");
            JsonObject card = cardId.isEmpty() || member == null ? null : srv.find("MemberTimesCards", "Id", cardId);
            if (card == null || card.get("MemberId").getAsLong() != member.get("Id").getAsLong())
                continue;
            double times = e.getAsJsonObject().get("Qty").getAsDouble();
            card.addProperty("RemainCount", card.get("RemainCount").getAsLong() - Math.round(times));
            MemberApi.bill(srv, "TimesCardBills", member, 2, "使用" + str(card, "TimesCardName"), billNo)
                    .addProperty("Times", Math.round(times));
        }
        for (JsonObject coupon : coupons) {
            coupon.addProperty("Used", "Y");
            coupon.addProperty("BillNo", billNo);
        }
        // A return that refunds the coupon way frees the coupons of the bill it returns.
        for (JsonElement e : source == null ? new JsonArray() : pays) {
            if (!"YHJ".equalsIgnoreCase(str(e.getAsJsonObject(), "PaymentCode"))) continue;
            for (JsonElement c : srv.table("Coupons"))
                if (sourceNo.equals(str(c.getAsJsonObject(), "BillNo"))) c.getAsJsonObject().addProperty("Used", "N");
        }
        if (score != 0) {
            member.addProperty("Score", Math.round(dbl(member, "Score")) - score);
            JsonObject statement = MemberApi.bill(srv, "MemberScoreBills", member, score > 0 ? 2 : 1, "积分抵现", billNo);
            statement.addProperty("UseScore", Math.abs(score));
            statement.addProperty("RemainScore", member.get("Score").getAsLong());
        }
        if (source != null) {
            for (int i = 0; i < sales.size(); i++) {
                JsonObject sold = soldLines.get(i);
                sold.addProperty("ReturnQty", dbl(sold, "ReturnQty") - sales.get(i).getAsJsonObject().get("Qty").getAsDouble());
            }
            source.addProperty("HasReturnItemCount", source.has("HasReturnItemCount") ? source.get("HasReturnItemCount").getAsInt() + 1 : 1);
        }

        long id = srv.nextId("Bills");
        String now = new SimpleDateFormat(TIME).format(new Date());
        bill.addProperty("Id", id);
        bill.addProperty("HexId", Long.toHexString(id));
        bill.addProperty("TenantId", tenant);
        bill.addProperty("BranchId", session.get("BranchId").getAsLong());
        bill.addProperty("OperatorId", session.get("OperatorId").getAsLong());
        bill.addProperty("OperatorCode", session.get("OperatorCode").getAsString());
        bill.addProperty("OperDate", now);
        bill.addProperty("BillDate", now);
        if (member != null) {
            bill.addProperty("MemberCode", str(member, "MemberCode"));
            bill.addProperty("MemberName", str(member, "Name"));
        }
        srv.table("Bills").add(bill);
        // A sale takes its lines' quantities from the branch's stock; a return's negative ones put them back.
        SheetStore.moveStock(srv, tenant, session.get("BranchId").getAsLong(), sales, -1);

        JsonObject r = new JsonObject();
        r.addProperty("HexId", Long.toHexString(id));
        r.addProperty("BillNo", billNo);
        r.addProperty("OperDate", now);
        return r;
    }

    private static JsonObject lastBills(JsonObject body, StubServer srv) throws ParseException {
        JsonObject session = srv.session(body);
        int count = body.has("Count") ? body.get("Count").getAsInt() : 30;
        int days = body.has("QueryLimit") ? body.get("QueryLimit").getAsInt() : 7;
        long from = System.currentTimeMillis() - days * 24L * 3600 * 1000;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject b : rows(srv, "Bills", session.get("TenantId").getAsLong())) {
            if (b.get("BranchId").getAsLong() != session.get("BranchId").getAsLong()) continue;
            if (new SimpleDateFormat(TIME).parse(str(b, "OperDate")).getTime() < from) continue;
            found.add(0, b);
        }
        JsonArray bills = new JsonArray();
        for (JsonObject b : found.subList(0, Math.min(count, found.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("BillNo", str(b, "BillNo"));
            o.addProperty("OperCode", str(b, "OperatorCode"));
            o.addProperty("OperDate", str(b, "OperDate"));
            o.addProperty("SaleWay", b.get("SaleWay").getAsInt());
            o.addProperty("HasReturnItemCount", b.has("HasReturnItemCount") ? b.get("HasReturnItemCount").getAsInt() : 0);
            double qty = 0;
            for (JsonElement f : b.getAsJsonArray("SaleFlows")) qty += f.getAsJsonObject().get("Qty").getAsDouble();
            o.addProperty("ItemCount", trim(qty));
            o.addProperty("SaleMoney", b.get("SaleMoney").getAsDouble());
            o.add("PayFlows", b.getAsJsonArray("PayFlows").deepCopy());
            bills.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("Bills", bills);
        return r;
    }

    private static JsonObject returnQuery(JsonObject body, StubServer srv) {
        long tenant = srv.session(body).get("TenantId").getAsLong();
        JsonObject b = findBill(srv, tenant, str(body, "BillNo"));
        if (b == null)
            return StubServer.error("小票" + str(body, "BillNo") + "不存在");
        JsonObject o = new JsonObject();
        for (String k : new String[]{"HexId", "BillNo", "SaleWay", "SaleMoney", "OperatorCode", "OperDate", "MemberCode", "MemberName"})
            if (b.has(k)) o.add(k, b.get(k));
        for (String k : new String[]{"HexMemberId", "SourceHexId", "SourceBillNo", "SalemanCode", "SalemanName"})
            o.add(k, b.has(k) && !str(b, k).isEmpty() ? b.get(k) : JsonNull.INSTANCE);
        JsonArray lines = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("SaleFlows")) {
            JsonObject line = e.getAsJsonObject().deepCopy();
            for (String k : new String[]{"SalesmanId", "SalesmanAmt"})
                if (!line.has(k)) line.add(k, JsonNull.INSTANCE);
            JsonObject item = srv.find("Items", "Id", Long.parseLong(str(line, "HexItemId"), 16));
            line.addProperty("IsDiscount", item != null && item.has("AllowDiscount") && !item.get("AllowDiscount").getAsBoolean() ? "N" : "Y");
            line.addProperty("AllowDiscount", "Y".equals(str(line, "IsDiscount")));
            lines.add(line);
        }
        o.add("SaleFlows", lines);
        o.add("PayFlows", b.getAsJsonArray("PayFlows").deepCopy());
        JsonObject r = new JsonObject();
        r.add("Bill", o);
        return r;
    }

    private static JsonObject checkPrice(JsonObject body, StubServer srv) {
        JsonArray lines = body.getAsJsonArray("SaleFlows");
        JsonArray out = new JsonArray();
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            JsonObject item = srv.find("Items", "Id", Long.parseLong(str(line, "HexItemId"), 16));
            if (item == null)
                return StubServer.error("商品" + str(line, "ItemCode") + "不存在");
            JsonObject o = line.deepCopy();
            o.addProperty("SalePrice", dbl(item, "SalePrice"));
            out.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("SaleFlows", out);
        return r;
    }

    // ---- grant and shift report ----

    private static JsonObject cashierGrant(JsonObject body, StubServer srv) {
        JsonObject session = srv.session(body);
        JsonObject tenant = srv.find("Tenants", "Id", session.get("TenantId").getAsLong());
        JsonObject grantor = null;
        for (JsonObject op : rows(srv, "Operators", tenant.get("Id").getAsLong()))
            if (str(op, "Code").equals(str(body, "OperatorCode")))
                grantor = op;
        if (grantor == null || !"Y".equals(str(grantor, "Status")))
            return StubServer.error("授权人不存在");
        String password = StubServer.usrDecode(str(body, "Password"), str(tenant, "TenantKey"));
        if (password == null || !password.equals(str(grantor, "Password")))
            return StubServer.error("授权人密码错误");
        int grant = body.get("PosGrant").getAsInt();
        if ((grantor.get("PosGrant").getAsInt() & grant) == 0)
            return StubServer.error("授权人没有此项权限");
        // A discount rate is granted down to the grantor's own limit.
        double rate = body.has("DiscountRate") ? body.get("DiscountRate").getAsDouble() : 0;
        if (rate > 0 && rate < 100 && grantor.get("DiscountLimit").getAsDouble() > rate)
            return StubServer.error("授权人折扣权限不足，最低折扣" + grantor.get("DiscountLimit").getAsInt());
        JsonObject r = new JsonObject();
        r.addProperty("GrantorCode", str(grantor, "Code"));
        return r;
    }

    private static JsonObject cashierReport(JsonObject body, StubServer srv) throws ParseException {
        JsonObject session = srv.session(body);
        SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d H:m");
        long from = in.parse(str(body, "BeginTime")).getTime();
        long to = in.parse(str(body, "EndTime")).getTime() + 59999;
        SimpleDateFormat at = new SimpleDateFormat(TIME);
        String first = "", last = "";
        int count = 0;
        // payment id -> (SaleWay/PayFlag -> [bill count, amount])
        Map<Long, Map<String, double[]>> sums = new LinkedHashMap<>();
        for (JsonObject b : rows(srv, "Bills", session.get("TenantId").getAsLong())) {
            if (b.get("OperatorId").getAsLong() != session.get("OperatorId").getAsLong()) continue;
            long t = at.parse(str(b, "OperDate")).getTime();
            if (t < from || t > to) continue;
            count++;
            if (first.isEmpty()) first = str(b, "OperDate");
            last = str(b, "OperDate");
            for (JsonElement e : b.getAsJsonArray("PayFlows")) {
                JsonObject p = e.getAsJsonObject();
                String key = b.get("SaleWay").getAsInt() + "/" + p.get("PayFlag").getAsInt();
                double[] v = sums.computeIfAbsent(p.get("PaymentId").getAsLong(), k -> new LinkedHashMap<>())
                        .computeIfAbsent(key, k -> new double[2]);
                v[0]++;
                v[1] = round(v[1] + Math.abs(p.get("PayAmt").getAsDouble()));
            }
        }
        JsonArray summeries = new JsonArray();
        for (Map.Entry<Long, Map<String, double[]>> e : sums.entrySet()) {
            JsonObject payment = srv.find("Payments", "Id", e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("PaymentCode", payment == null ? "" : str(payment, "Code"));
            o.addProperty("PaymentName", payment == null ? "" : str(payment, "Name"));
            JsonArray totals = new JsonArray();
            for (Map.Entry<String, double[]> t : e.getValue().entrySet()) {
                String[] k = t.getKey().split("/");
                JsonObject row = new JsonObject();
                row.addProperty("SaleWay", Integer.parseInt(k[0]));
                row.addProperty("PayFlag", Integer.parseInt(k[1]));
                row.addProperty("Count", (int) t.getValue()[0]);
                row.addProperty("Amount", t.getValue()[1]);
                totals.add(row);
            }
            o.add("Totals", totals);
            summeries.add(o);
        }
        JsonObject branch = srv.find("Branches", "Id", session.get("BranchId").getAsLong());
        JsonObject report = new JsonObject();
        report.addProperty("BranchCode", str(branch, "BranchCode"));
        report.addProperty("BranchName", str(branch, "BranchName"));
        JsonObject cashier = srv.find("Operators", "Id", session.get("OperatorId").getAsLong());
        report.addProperty("CashierCode", str(cashier, "Code"));
        report.addProperty("CashierName", str(cashier, "Name"));
        report.addProperty("ReportDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(to)));
        report.addProperty("FirstTime", first);
        report.addProperty("EndTime", last);
        report.addProperty("Count", count);
        report.add("Summeries", summeries);
        JsonObject r = new JsonObject();
        r.add("Report", report);
        return r;
    }

    // ---- items and coupons ----

    private static JsonObject itemCreate(JsonObject body, StubServer srv) {
        long tenant = srv.session(body).get("TenantId").getAsLong();
        JsonObject item = body.getAsJsonObject("Item").deepCopy();
        String code = str(item, "ItemCode");
        if (code.isEmpty() || str(item, "ItemName").isEmpty())
            return StubServer.error("商品编码和名称不能为空");
        for (JsonObject row : rows(srv, "Items", tenant))
            if (code.equals(str(row, "ItemCode")))
                return StubServer.error("商品编码" + code + "已存在");
        item.addProperty("Id", srv.nextId("Items"));
        item.addProperty("TenantId", tenant);
        srv.table("Items").add(item);
        JsonObject r = new JsonObject();
        r.add("CreatedItem", item.deepCopy());
        return r;
    }


    /** The member's unused coupons ("Coupons": Id, MemberId, Code, Name, Amount, TypeId, Type, TypeCode, Used, BillNo). */
    private static JsonObject couponsByMember(JsonObject body, StubServer srv) {
        long tenant = srv.session(body).get("TenantId").getAsLong();
        String code = str(body, "MemberId");
        JsonObject member = null;
        for (JsonObject m : rows(srv, "Members", tenant))
            if (code.equals(str(m, "Id")) || code.equals(str(m, "MemberCode")) || code.equals(str(m, "CardNo")) || code.equals(str(m, "Mobile")))
                member = m;
        if (member == null)
            return StubServer.error("商户下不存在此会员!");
        JsonArray datas = new JsonArray();
        for (JsonElement e : srv.table("Coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("MemberId").getAsLong() != member.get("Id").getAsLong() || "Y".equals(str(c, "Used"))) continue;
            datas.add(couponOut(c));
        }
        return coupons(datas);
    }

    /** A typed coupon code: the coupon, while it is unused; otherwise refused. */
    private static JsonObject validateCoupon(JsonObject body, StubServer srv) {
        long tenant = srv.session(body).get("TenantId").getAsLong();
        for (JsonObject c : rows(srv, "Coupons", tenant)) {
            if (!str(c, "Code").equalsIgnoreCase(str(body, "CouponCode")) || "Y".equals(str(c, "Used"))) continue;
            JsonArray datas = new JsonArray();
            datas.add(couponOut(c));
            return coupons(datas);
        }
        return StubServer.error("优惠券" + str(body, "CouponCode") + "不存在或已使用");
    }

    private static JsonObject couponOut(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("CouponId", c.get("Id").getAsLong());
        o.addProperty("CouponCode", str(c, "Code"));
        o.addProperty("CouponTypeId", c.get("TypeId").getAsLong());
        o.addProperty("CouponName", str(c, "Name"));
        o.addProperty("CouponAmount", dbl(c, "Amount"));
        o.addProperty("CouponType", c.get("Type").getAsInt());
        o.addProperty("CouponTypeCode", str(c, "TypeCode"));
        return o;
    }

    private static JsonObject coupons(JsonArray datas) {
        JsonObject r = new JsonObject();
        r.addProperty("Code", 0);
        r.addProperty("Message", "");
        r.add("Datas", datas);
        return r;
    }

    // ---- wallet stand-ins ----

    /** AlipayScience 0 code pay, 1 refund, 2 QR code, 3 query. */
    private static JsonObject alipay(JsonObject body, StubServer srv) {
        String science = str(body, "AlipayScience");
        JsonObject r = new JsonObject();
        r.addProperty("Code", 0);
        r.addProperty("Message", "");
        JsonObject response = new JsonObject();
        if ("1".equals(science)) {
            JsonObject c = body.getAsJsonObject("AlipayTradeRefundContentBuilder");
            JsonObject trade = srv.find("WalletTrades", "OutTradeNo", str(c, "out_trade_no"));
            if (trade == null)
                return failed(r, "AlipayF2FRefundResult", "原交易不存在");
            // The refund is added to Refunded without checking it against Amount or Status. Alipay
            // refuses a refund larger than what is left of the paid amount, and it refuses a
            // refund of a trade that has not been paid. Here a waiting QR trade or an over-refund
            // still answers 10000.
            trade.addProperty("Refunded", round(dbl(trade, "Refunded") + Double.parseDouble(str(c, "refund_amount"))));
            response.addProperty("Code", "10000");
            r.add("AlipayF2FRefundResult", wrap(response));
            return r;
        }
        if ("3".equals(science)) {
            JsonObject c = body.getAsJsonObject("AlipayTradeQueryContentBuilder");
            JsonObject trade = srv.find("WalletTrades", "OutTradeNo", str(c, "out_trade_no"));
            if (trade == null)
                return failed(r, "AlipayF2FQueryResult", "交易不存在");
            // Any trade that is found is reported as TRADE_SUCCESS, whatever its Refunded total.
            // Alipay reports a trade that has been fully refunded as TRADE_CLOSED.
            trade.addProperty("Status", "PAID");
            response.addProperty("TradeStatus", "TRADE_SUCCESS");
            response.addProperty("Body", tradeBody("alipay_trade_query_response", trade).toString());
            r.add("AlipayF2FQueryResult", wrap(response));
            return r;
        }
        boolean qr = "2".equals(science) && body.has("AlipayTradePrecreateContentBuilder");
        JsonObject c = body.getAsJsonObject(qr ? "AlipayTradePrecreateContentBuilder" : "AlipayTradePayContentBuilder");
        JsonObject trade = newTrade(srv, "ZFB", str(c, "out_trade_no"), str(c, "total_amount"), qr);
        if (qr) {
            response.addProperty("QrCode", "ZFB-QR-" + str(trade, "TradeNo"));
            r.add("AlipayF2FPrecreateResult", wrap(response));
        } else {
            response.addProperty("Code", "10000");
            response.addProperty("Body", tradeBody("alipay_trade_pay_response", trade).toString());
            r.add("AlipayF2FPayResult", wrap(response));
        }
        return r;
    }

    /** WxPayScience 0 code pay, 1 refund, 2 QR code, 3 query; the answer is WxPayResult. */
    private static JsonObject wxpay(JsonObject body, StubServer srv) {
        String science = str(body, "WxPayScience");
        JsonObject c = body.getAsJsonObject("WxPayContentBuilder");
        JsonObject result = new JsonObject();
        if ("1".equals(science) || "3".equals(science)) {
            JsonObject trade = srv.find("WalletTrades", "OutTradeNo", str(c, "out_trade_no"));
            if (trade == null)
                return StubServer.error("原交易不存在");
            if ("1".equals(science)) {
                // As with Alipay, the refund is not limited to the trade's Amount and does not
                // need a paid trade. WeChat Pay rejects a refund that exceeds the order amount.
                trade.addProperty("Refunded", round(dbl(trade, "Refunded") + Double.parseDouble(str(c, "refund_amount"))));
                result.addProperty("trade_state", "REFUND");
                result.addProperty("trade_no", str(c, "out_request_no"));
                result.addProperty("total_amount", str(c, "refund_amount"));
            } else {
                trade.addProperty("Status", "PAID");
                result.addProperty("trade_state", "SUCCESS");
                result.addProperty("trade_no", str(trade, "TradeNo"));
                result.addProperty("total_amount", str(trade, "Amount"));
            }
        } else {
            boolean qr = "2".equals(science);
            JsonObject trade = newTrade(srv, "WX", str(c, "out_trade_no"), str(c, "total_amount"), qr);
            result.addProperty("trade_state", qr ? "NOTPAY" : "SUCCESS");
            result.addProperty("trade_no", str(trade, "TradeNo"));
            result.addProperty("total_amount", str(trade, "Amount"));
            if (qr) result.addProperty("code_url", "WX-QR-" + str(trade, "TradeNo"));
        }
        JsonObject r = new JsonObject();
        r.addProperty("Code", 0);
        r.addProperty("Message", "");
        r.add("WxPayResult", result);
        return r;
    }

    /**
     * Each call records a new trade, even when its out-trade number was already used. Alipay and
     * WeChat Pay keep that number unique for each merchant and never open a second trade under it.
     * Here the earlier trade stays first in WalletTrades, so lookups by that number still find the
     * earlier trade.
     */
    private static JsonObject newTrade(StubServer srv, String way, String outTradeNo, String amount, boolean qr) {
        JsonObject trade = new JsonObject();
        long id = srv.nextId("WalletTrades");
        trade.addProperty("Id", id);
        trade.addProperty("Way", way);
        trade.addProperty("OutTradeNo", outTradeNo);
        trade.addProperty("TradeNo", String.format("%s%s%06d", way, new SimpleDateFormat("yyyyMMdd").format(new Date()), id));
        trade.addProperty("Amount", amount);
        trade.addProperty("Status", qr ? "WAIT" : "PAID");
        trade.addProperty("Refunded", 0);
        srv.table("WalletTrades").add(trade);
        return trade;
    }

    private static JsonObject tradeBody(String name, JsonObject trade) {
        JsonObject inner = new JsonObject();
        inner.addProperty("trade_no", str(trade, "TradeNo"));
        inner.addProperty("out_trade_no", str(trade, "OutTradeNo"));
        inner.addProperty("total_amount", str(trade, "Amount"));
        JsonObject o = new JsonObject();
        o.add(name, inner);
        return o;
    }

    private static JsonObject wrap(JsonObject response) {
        JsonObject o = new JsonObject();
        o.add("response", response);
        return o;
    }

    private static JsonObject failed(JsonObject r, String key, String message) {
        r.addProperty("Code", 1);
        r.addProperty("Message", message);
        JsonObject response = new JsonObject();
        response.addProperty("Code", "40004");
        r.add(key, wrap(response));
        return r;
    }

    // ---- helpers ----

    private static List<JsonObject> rows(StubServer srv, String table, long tenant) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : srv.table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (!row.has("TenantId") || row.get("TenantId").getAsLong() == tenant) out.add(row);
        }
        return out;
    }

    private static JsonObject findBill(StubServer srv, long tenant, String billNo) {
        for (JsonObject b : rows(srv, "Bills", tenant))
            if (billNo.equals(str(b, "BillNo")))
                return b;
        return null;
    }

    private static JsonObject soldLine(JsonObject bill, String hexId) {
        for (JsonElement e : bill.getAsJsonArray("SaleFlows"))
            if (hexId.equalsIgnoreCase(str(e.getAsJsonObject(), "HexId")))
                return e.getAsJsonObject();
        return null;
    }


    private static long nextLineId(StubServer srv) {
        long max = 0;
        for (JsonElement b : srv.table("Bills"))
            for (JsonElement e : b.getAsJsonObject().getAsJsonArray("SaleFlows"))
                max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), "HexId"), 16));
        return max + 1;
    }

    private static int discountOrdinal(JsonElement e) {
        if (e == null || e.isJsonNull()) return 0;
        if (e.getAsJsonPrimitive().isNumber()) return e.getAsInt();
        int i = DISCOUNT_TYPES.indexOf(e.getAsString());
        return Math.max(i, 0);
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double dbl(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsDouble();
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String trim(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }
}
