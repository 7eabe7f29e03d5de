/*
 * The member endpoints of the stub server (stand-in for the app's cloud server): look-up, new and
 * edited members, stored-value recharge with top-up gifts, points, member password, times cards
 * (for sale, bought, returned) and the statements of each. Members and their categories are the
 * seed's "Members" and "MemberCategories"; this part's own tables are "TimesCardStorages" (cards
 * for sale, from the seed), "MemberTimesCards", "MemberTopUpGifts", "MemberSavingBills",
 * "MemberScoreBills", "TimesCardBills" and "MicroMemberCodes".
 */
package com.taltetro.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltetro.stub.StubServer;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class MemberApi {

    private MemberApi() {
    }

    public static void install(StubServer s) {
        s.on("client/clientmember/memberget", MemberApi::memberGet);
        s.on("client/clientmember/memberupdate", MemberApi::memberUpdate);
        s.on("client/clientmember/membertimescard", MemberApi::memberTimesCard);
        s.on("client/clientmember/GetMemberTopUpGifts", MemberApi::topUpGifts);
        s.on("client/clientmember/membersaving", MemberApi::memberSaving);
        s.on("client/clientmember/memberscoreupdate", MemberApi::scoreUpdate);
        s.on("client/clientmember/memberpasswordupdate", MemberApi::passwordUpdate);
        s.on("client/clientmember/timescardstorage", MemberApi::timesCardStorage);
        s.on("client/clientmember/timescardsale", MemberApi::timesCardSale);
        s.on("client/clientmember/timescardrefund", MemberApi::timesCardRefund);
        s.on("client/clientreport/membersavingbill", (b, srv) -> bills(b, srv, "MemberSavingBills"));
        s.on("client/clientreport/memberscorebill", (b, srv) -> bills(b, srv, "MemberScoreBills"));
        s.on("client/clientreport/timescardbill", (b, srv) -> bills(b, srv, "TimesCardBills"));
        s.on("microMember/ClientMicroMember/GetMemberCode", MemberApi::microMemberCode);
    }

    // ---- members ----

    private static JsonObject memberGet(JsonObject body, StubServer srv) {
        long tenant = tenantId(body, srv);
        String code = str(body, "MemberCode");
        JsonObject m = findMember(srv, tenant, code);
        if (m == null) return StubServer.error("会员不存在：" + code);
        if (body.has("MemberPwd")) {
            String pwd = StubServer.usrDecode(str(body, "MemberPwd"), userKey(body, srv));
            if (pwd == null || !pwd.equals(str(m, "Password"))) return StubServer.error("会员密码错误");
        }
        JsonObject category = srv.find("MemberCategories", "Id", num(m, "CategoryId"));
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", 0);
        reply.add("Member", memberOut(m, category));
        reply.add("MemberCategory", categoryOut(category));
        return reply;
    }

    private static JsonObject memberUpdate(JsonObject body, StubServer srv) {
        long tenant = tenantId(body, srv);
        JsonObject in = body.getAsJsonObject("Member");
        if (in == null) return StubServer.error("缺少会员信息");
        String code = str(in, "Code").trim();
        if (code.isEmpty()) return StubServer.error("会员号不能为空");
        JsonObject category = srv.find("MemberCategories", "Id", num(in, "MemberCategoryId"));
        if (category == null) return StubServer.error("会员类别不存在");
        long id = num(in, "Id");
        JsonObject same = findMember(srv, tenant, code);
        JsonObject m;
        if (id == 0) {
            if (same != null) return StubServer.error("会员号已存在：" + code);
            m = new JsonObject();
            m.addProperty("Id", srv.nextId("Members"));
            m.addProperty("TenantId", tenant);
            m.addProperty("BranchId", srv.session(body).get("BranchId").getAsLong());
            m.addProperty("Password", "");
            m.addProperty("Balance", 0.0);
            m.addProperty("Score", 0);
            m.addProperty("Status", "0");
            srv.table("Members").add(m);
        } else {
            m = srv.find("Members", "Id", id);
            if (m == null) return StubServer.error("会员不存在");
            if (same != null && same != m) return StubServer.error("会员号已存在：" + code);
            if (!"0".equals(status(m))) return StubServer.error("会员已停用，不能修改");
        }
        m.addProperty("MemberCode", code);
        m.addProperty("CategoryId", category.get("Id").getAsLong());
        m.addProperty("Name", str(in, "Name"));
        m.addProperty("Mobile", str(in, "Phone"));
        m.addProperty("Sex", str(in, "Sex"));
        m.addProperty("Birthday", str(in, "Birthday"));
        m.addProperty("Email", str(in, "Email"));
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", 0);
        reply.addProperty("MemberId", m.get("Id").getAsLong());
        reply.addProperty("IsSaving", isSaving(category));
        return reply;
    }

    private static JsonObject microMemberCode(JsonObject body, StubServer srv) {
        JsonObject row = srv.find("MicroMemberCodes", "QRcode", str(body, "QRcode"));
        JsonObject reply = new JsonObject();
        if (row == null) {
            reply.addProperty("Code", 0);
            reply.addProperty("Message", "无效的会员码");
        } else {
            reply.addProperty("Code", 1);
            reply.addProperty("codeNo", str(row, "MemberCode"));
        }
        return reply;
    }

    // ---- stored value ----

    private static JsonObject topUpGifts(JsonObject body, StubServer srv) {
        double pay = dbl(body, "PayAmount");
        JsonArray gifts = new JsonArray();
        for (JsonElement e : srv.table("MemberTopUpGifts")) {
            JsonObject g = e.getAsJsonObject();
            if (dbl(g, "PayAmount") <= pay) gifts.add(g.deepCopy());
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", 0);
        reply.addProperty("IsAllowOpenMemberTopUpGift", srv.table("MemberTopUpGifts").size() > 0 ? "Y" : "N");
        reply.add("MemberTopUpGifts", gifts);
        return reply;
    }

    private static JsonObject memberSaving(JsonObject body, StubServer srv) {
        JsonObject m = memberByHex(body, srv);
        if (m == null) return StubServer.error("会员不存在");
        if (!"0".equals(status(m))) return StubServer.error("会员已停用，不能充值");
        JsonObject category = srv.find("MemberCategories", "Id", num(m, "CategoryId"));
        if ("N".equals(isSaving(category))) return StubServer.error("该会员类别不允许储值");
        if (srv.find("Payments", "Id", str(body, "PaymentId")) == null) return StubServer.error("付款方式不存在");
        double real = Double.parseDouble(StubServer.decode(str(body, "RealAmount")));
        double credit = Double.parseDouble(StubServer.decode(str(body, "SavingRemainAmt")));
        double balance = dbl(m, "Balance") + credit;
        if (balance < 0) return StubServer.error("储值余额不足");
        m.addProperty("Balance", balance);
        JsonObject bill = bill(srv, "MemberSavingBills", m, real >= 0 ? 1 : 2, real >= 0 ? "会员充值" : "储值退款", str(body, "Memo"));
        bill.addProperty("Amount", Math.abs(credit));
        bill.addProperty("RealAmount", real);
        bill.addProperty("RemainAccount", balance);
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", 0);
        reply.addProperty("SavingRemainAmt", balance);
        return reply;
    }

    // ---- points ----

    private static JsonObject scoreUpdate(JsonObject body, StubServer srv) {
        JsonObject m = srv.find("Members", "Id", num(body, "MemberId"));
        if (m == null) return StubServer.error("会员不存在");
        if (!"0".equals(status(m))) return StubServer.error("会员已停用");
        long change;
        try {
            change = Math.round(Double.parseDouble(str(body, "Score").trim()));
        } catch (NumberFormatException e) {
            return StubServer.error("请输入正确的积分");
        }
        if (change == 0) return StubServer.error("调整积分不能为0");
        long score = num(m, "Score") + change;
        if (score < 0) return StubServer.error("积分不足，当前积分" + num(m, "Score"));
        m.addProperty("Score", score);
        if (change > 0) m.addProperty("AccountScore", num(m, "AccountScore") + change);
        JsonObject bill = bill(srv, "MemberScoreBills", m, change > 0 ? 1 : 2, change > 0 ? "积分增加" : "积分扣减", str(body, "Memo"));
        bill.addProperty("UseScore", Math.abs(change));
        bill.addProperty("RemainScore", score);
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", 0);
        reply.addProperty("RemainScore", score);
        return reply;
    }

    // ---- password ----

    private static JsonObject passwordUpdate(JsonObject body, StubServer srv) {
        JsonObject m = memberByHex(body, srv);
        if (m == null) return StubServer.error("会员不存在");
        String key = userKey(body, srv);
        String oldPass = StubServer.usrDecode(str(body, "OldPass"), key);
        String newPass = StubServer.usrDecode(str(body, "NewPass"), key);
        if (oldPass == null || newPass == null) return StubServer.error("密码格式错误");
        String current = str(m, "Password");
        if (!current.isEmpty() && !current.equals(oldPass)) return StubServer.error("原密码错误");
        if (newPass.isEmpty()) return StubServer.error("新密码不能为空");
        m.addProperty("Password", newPass);
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", 0);
        return reply;
    }

    // ---- times cards ----

    private static JsonObject timesCardStorage(JsonObject body, StubServer srv) {
        long tenant = tenantId(body, srv);
        JsonArray out = new JsonArray();
        for (JsonElement e : srv.table("TimesCardStorages")) {
            JsonObject c = e.getAsJsonObject();
            if (num(c, "TenantId") == tenant) out.add(c.deepCopy());
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", 0);
        reply.add("TimesCardStorages", out);
        return reply;
    }

    private static JsonObject memberTimesCard(JsonObject body, StubServer srv) {
        long member = num(body, "MemberId");
        JsonArray out = new JsonArray();
        for (JsonElement e : srv.table("MemberTimesCards")) {
            JsonObject c = e.getAsJsonObject();
            if (num(c, "MemberId") == member && num(c, "RemainCount") > 0) out.add(c.deepCopy());
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", 0);
        reply.add("MemberTimesCards", out);
        return reply;
    }

    private static JsonObject timesCardSale(JsonObject body, StubServer srv) {
        JsonObject m = srv.find("Members", "Id", num(body, "MemberId"));
        if (m == null) return StubServer.error("会员不存在");
        if (!"0".equals(status(m))) return StubServer.error("会员已停用，不能购买次卡");
        JsonObject card = srv.find("TimesCardStorages", "Id", str(body, "TimesCardStorageId"));
        if (card == null) return StubServer.error("次卡不存在");
        long qty = num(body, "Qty");
        if (qty <= 0) return StubServer.error("购买数量必须大于0");
        if (srv.find("Payments", "Id", str(body, "PaymentId")) == null) return StubServer.error("付款方式不存在");
        long count = num(card, "StorageCount") * qty;
        JsonObject held = new JsonObject();
        held.addProperty("Id", srv.nextId("MemberTimesCards"));
        held.addProperty("MemberId", m.get("Id").getAsLong());
        held.addProperty("TimesCardId", card.get("Id").getAsLong());
        held.addProperty("TimesCardName", str(card, "Name"));
        held.addProperty("ItemCode", str(card, "ItemCode"));
        held.addProperty("ItemName", str(card, "ItemName"));
        held.addProperty("StorageCount", count);
        held.addProperty("RemainCount", count);
        held.addProperty("RefundCount", 0);
        held.addProperty("SalePrice", dbl(card, "SalePrice"));
        held.add("ValidDate", card.get("ValidDate"));
        srv.table("MemberTimesCards").add(held);
        JsonObject bill = bill(srv, "TimesCardBills", m, 1, "购买" + str(card, "Name"), str(body, "Memo"));
        bill.addProperty("Times", count);
        bill.addProperty("Amount", dbl(body, "Amount"));
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", 0);
        reply.addProperty("MemberTimesCardId", held.get("Id").getAsLong());
        return reply;
    }

    private static JsonObject timesCardRefund(JsonObject body, StubServer srv) {
        JsonObject m = srv.find("Members", "Id", num(body, "MemberId"));
        if (m == null) return StubServer.error("会员不存在");
        JsonArray cards = body.getAsJsonArray("MemberTimeCards");
        if (cards == null || cards.size() == 0) return StubServer.error("没有要退的次卡");
        for (JsonElement e : cards) {
            JsonObject c = e.getAsJsonObject();
            JsonObject held = srv.find("MemberTimesCards", "Id", str(c, "Id"));
            long qty = Math.round(dbl(c, "RefundCount"));
            if (held == null || num(held, "MemberId") != num(m, "Id")) return StubServer.error("次卡不存在");
            if (qty <= 0) return StubServer.error("退卡次数必须大于0");
            if (qty > num(held, "RemainCount")) return StubServer.error("退卡次数超过可用次数" + num(held, "RemainCount"));
        }
        for (JsonElement e : cards) {
            JsonObject c = e.getAsJsonObject();
            JsonObject held = srv.find("MemberTimesCards", "Id", str(c, "Id"));
            long qty = Math.round(dbl(c, "RefundCount"));
            held.addProperty("RemainCount", num(held, "RemainCount") - qty);
            held.addProperty("RefundCount", num(held, "RefundCount") + qty);
            JsonObject bill = bill(srv, "TimesCardBills", m, 3, "退" + str(held, "TimesCardName"), "");
            bill.addProperty("Times", qty);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", 0);
        return reply;
    }

    // ---- statements: Type 0 all, otherwise only that type; newest first, paged by StartId ----

    private static JsonObject bills(JsonObject body, StubServer srv, String table) {
        long member = num(body, "MemberId");
        long type = num(body, "Type");
        long start = num(body, "StartId");
        long count = num(body, "RequestCount");
        if (count <= 0) count = 20;
        JsonArray rows = srv.table(table);
        JsonArray out = new JsonArray();
        for (int i = rows.size() - 1; i >= 0 && out.size() < count; i--) {
            JsonObject r = rows.get(i).getAsJsonObject();
            if (num(r, "MemberId") != member) continue;
            if (type != 0 && num(r, "Type") != type && !(type == 2 && num(r, "Type") > 2)) continue;
            if (start > 0 && num(r, "Id") >= start) continue;
            out.add(r.deepCopy());
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", "0");
        reply.add("Records", out);
        return reply;
    }

    // ---- helpers ----

    static JsonObject bill(StubServer srv, String table, JsonObject m, int type, String name, String memo) {
        JsonObject b = new JsonObject();
        b.addProperty("Id", srv.nextId(table));
        b.addProperty("MemberId", m.get("Id").getAsLong());
        b.addProperty("Type", type);
        b.addProperty("Name", name);
        b.addProperty("Memo", memo);
        b.addProperty("OperationTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        srv.table(table).add(b);
        return b;
    }

    private static JsonObject findMember(StubServer srv, long tenant, String code) {
        if (code == null || code.trim().isEmpty()) return null;
        for (String field : new String[]{"MemberCode", "CardNo", "Mobile"}) {
            for (JsonElement e : srv.table("Members")) {
                JsonObject m = e.getAsJsonObject();
                if (num(m, "TenantId") == tenant && code.trim().equalsIgnoreCase(str(m, field))) return m;
            }
        }
        return null;
    }

    private static JsonObject memberByHex(JsonObject body, StubServer srv) {
        String hex = str(body, "HexMemberId");
        if (hex.isEmpty()) return null;
        return srv.find("Members", "Id", Long.parseLong(hex, 16));
    }

    /** Points pay at the category's rate: ExchangeScoreForPaying points are worth ExchangeScoreWorthAmount. */
    private static JsonObject memberOut(JsonObject m, JsonObject category) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", m.get("Id").getAsLong());
        o.addProperty("Code", str(m, "MemberCode"));
        o.addProperty("Name", str(m, "Name"));
        o.addProperty("Sex", str(m, "Sex"));
        o.addProperty("Birthday", str(m, "Birthday"));
        o.addProperty("Phone", str(m, "Mobile"));
        o.addProperty("Email", str(m, "Email"));
        o.addProperty("Status", status(m));
        o.addProperty("HasPassword", !str(m, "Password").isEmpty());
        o.addProperty("AccountScore", m.has("AccountScore") ? num(m, "AccountScore") : num(m, "Score"));
        o.addProperty("RemainScore", num(m, "Score"));
        o.addProperty("IsPaidByScore", "Y".equalsIgnoreCase(str(category, "IsPaidByScore")));
        o.addProperty("ExchangeScoreWorthAmount", dbl(category, "ExchangeScoreWorthAmount"));
        o.addProperty("ExchangeScoreForPaying", dbl(category, "ExchangeScoreForPaying"));
        o.addProperty("SavingRemainAmt", dbl(m, "Balance"));
        return o;
    }

    private static JsonObject categoryOut(JsonObject c) {
        if (c == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("Id", c.get("Id").getAsLong());
        o.addProperty("Code", str(c, "Code"));
        o.addProperty("Name", str(c, "Name"));
        o.addProperty("DiscountRate", num(c, "DiscountRate"));
        o.addProperty("IsCountScore", str(c, "IsCountScore"));
        o.addProperty("Scheme", str(c, "Scheme"));
        o.addProperty("IsSaving", isSaving(c));
        return o;
    }

    private static String isSaving(JsonObject category) {
        return category != null && "N".equalsIgnoreCase(str(category, "IsSaving")) ? "N" : "Y";
    }

    /** The app's member status: "0" in use, "1" stopped (the seed writes Y / N). */
    private static String status(JsonObject m) {
        String s = str(m, "Status");
        if (s.isEmpty() || "Y".equalsIgnoreCase(s) || "0".equals(s)) return "0";
        if ("N".equalsIgnoreCase(s)) return "1";
        return s;
    }

    private static long tenantId(JsonObject body, StubServer srv) {
        return srv.session(body).get("TenantId").getAsLong();
    }

    private static String userKey(JsonObject body, StubServer srv) {
        return str(srv.find("Tenants", "Id", tenantId(body, srv)), "TenantKey");
    }

    private static String str(JsonObject o, String k) {
        if (o == null) return "";
        JsonElement v = o.get(k);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static long num(JsonObject o, String k) {
        String s = str(o, k).trim();
        if (s.isEmpty()) return 0;
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return Math.round(Double.parseDouble(s));
        }
    }

    private static double dbl(JsonObject o, String k) {
        String s = str(o, k).trim();
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }
}
