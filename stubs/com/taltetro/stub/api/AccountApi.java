/*
 * Stand-in for the app server's administration and account endpoints (staff, roles, branches, POS
 * terminals, password, suggestions), computed from the seed's tables and the changes sent.
 */
package com.taltetro.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.StubServer.Endpoint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Answers the app's account, staff, role, branch, terminal, suggestion and billing requests from
 * StubServer's in-memory tables, and keeps each change for the server's life. Rows are limited to
 * the tenant of the request's session through mine and row. No message or payment leaves the
 * machine: verification codes only land in the SmsCodes table and are checked from there, the
 * authorised sign-in is a page of this same server, and no endpoint here ever sets an order's Paid
 * to true.
 */
public final class AccountApi {
    private AccountApi() {
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    private static String text(JsonObject o, String field, String dflt) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? dflt : e.getAsString();
    }

    /** The rows of a table that belong to the session's tenant. */
    private static JsonArray mine(StubServer srv, JsonObject body, String table) {
        long tenant = srv.session(body).get("TenantId").getAsLong();
        JsonArray rows = new JsonArray();
        for (JsonElement e : srv.table(table)) {
            JsonElement t = e.getAsJsonObject().get("TenantId");
            if (t != null && t.getAsLong() == tenant) rows.add(e);
        }
        return rows;
    }

    private static JsonObject row(StubServer srv, JsonObject body, String table, String idField) {
        JsonObject r = srv.find(table, "Id", text(body, idField, "0"));
        long tenant = srv.session(body).get("TenantId").getAsLong();
        return r != null && r.get("TenantId").getAsLong() == tenant ? r : null;
    }

    /** Deletes the row of the tenant's table that the request's field names, unless an operator still has it. */
    private static JsonObject deleteUnused(StubServer srv, JsonObject body, String table, String field, String what) {
        JsonObject o = row(srv, body, table, field);
        if (o == null) return StubServer.error(what + "不存在");
        for (JsonElement e : srv.table("Operators"))
            if (e.getAsJsonObject().get(field).getAsLong() == o.get("Id").getAsLong())
                return StubServer.error("该" + what + "下还有员工，不能删除");
        srv.table(table).remove(o);
        return ok();
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("Result", true);
        return r;
    }

    /** The text an Encrypt()ed field carries; a field sent plain is taken as it is. */
    private static String plain(JsonObject body, String field) {
        String v = text(body, field, "");
        try {
            String d = StubServer.decode(v);
            return d.matches("[\\x20-\\x7e]*") && !d.isEmpty() ? d : v;
        } catch (IllegalArgumentException notBase64) {
            return v;
        }
    }

    /** Sends (stores) a new six-digit code for an account; tests read it back from "SmsCodes". */
    private static void sendCode(StubServer srv, String account) {
        JsonObject c = new JsonObject();
        c.addProperty("Account", account);
        c.addProperty("Code", String.format("%06d", new java.util.Random().nextInt(1000000)));
        c.addProperty("Verified", false);
        srv.table("SmsCodes").add(c);
    }

    /** The last code sent to an account, or null. */
    private static JsonObject lastCode(StubServer srv, String account) {
        JsonObject last = null;
        for (JsonElement e : srv.table("SmsCodes"))
            if (e.getAsJsonObject().get("Account").getAsString().equals(account)) last = e.getAsJsonObject();
        return last;
    }

    /** The operator whose phone an account is: registered with it, or bound to it (BindType M). */
    private static JsonObject operatorByPhone(StubServer srv, String account) {
        JsonObject op = srv.find("Operators", "Phone", account);
        for (JsonElement e : srv.table("OperatorBinds")) {
            JsonObject b = e.getAsJsonObject();
            if (op == null && "M".equals(text(b, "BindType", "")) && account.equals(text(b, "BindAccount", "")))
                op = srv.find("Operators", "Id", b.get("OperatorId").getAsLong());
        }
        return op;
    }

    /** The last code sent to the account that the request's field names, if the request carries it; else null. */
    private static JsonObject sentCode(StubServer srv, JsonObject body, String field) {
        JsonObject c = lastCode(srv, plain(body, field));
        return c != null && c.get("Code").getAsString().equals(plain(body, "ValidateCode")) ? c : null;
    }

    /** Marks the code that the request carries as verified for its account. */
    private static JsonObject verify(StubServer srv, JsonObject body, String field) {
        JsonObject c = sentCode(srv, body, field);
        if (c == null) return StubServer.error("验证码错误");
        c.addProperty("Verified", true);
        return ok();
    }

    private static void installRegister(StubServer s) {
        s.on("platform/api/clientsystem/Register", (body, srv) -> {
            JsonObject r = new JsonObject();
            r.addProperty("IndustryList", srv.table("Industries").toString());
            // The 星耀 edition (type=10) registers on a host of its own: here the same stub under "ls/".
            r.addProperty("HostName", srv.url() + ("10".equals(text(body, "type", "")) ? "ls/" : ""));
            return r;
        });

        Endpoint phoneCode = (body, srv) -> {
            String phone = plain(body, "Phone");
            if (!phone.matches("1\\d{10}")) return StubServer.error("手机号码格式不正确");
            if (srv.find("Tenants", "Phone", phone) != null) return StubServer.error("该手机号已注册");
            sendCode(srv, phone);
            return ok();
        };

        // The tenant a registration makes is of the host's edition: ProductType "0", or "10" on the 星耀 host.
        java.util.function.Function<String, Endpoint> register = productType -> (body, srv) -> {
            String phone = plain(body, "Phone");
            JsonObject c = lastCode(srv, phone);
            if (c == null || !c.get("Verified").getAsBoolean()) return StubServer.error("请先验证手机号");
            if (srv.find("Tenants", "Phone", phone) != null) return StubServer.error("该手机号已注册");
            JsonObject op = openTenant(srv, phone, phone, text(body, "IndustryId", ""), plain(body, "Password"), productType);
            String code = srv.find("Tenants", "Id", op.get("TenantId").getAsLong()).get("TenantCode").getAsString();
            JsonObject r = new JsonObject();
            r.addProperty("TenantCode", code);
            r.addProperty("OperatorCode", "1001");
            return r;
        };
        for (String host : new String[] {"", "ls/"}) {
            s.on(host + "client/clientsystem/GetMobilePhone", phoneCode);
            s.on(host + "client/clientsystem/VerifyMobileCode", (body, srv) -> verify(srv, body, "Phone"));
            s.on(host + "client/clientsystem/Register", register.apply(host.isEmpty() ? "0" : "10"));
        }

        s.on("platform/api/clientsystem/SendRetrievePasswordValidateCode", (body, srv) -> {
            String account = plain(body, "Account");
            if (operatorByPhone(srv, account) == null) return StubServer.error("该账号未绑定");
            sendCode(srv, account);
            String key = java.util.UUID.randomUUID().toString().replace("-", "");
            JsonObject r = new JsonObject();
            r.addProperty("SessionKey", key);
            r.addProperty("HostName", srv.url());
            return r;
        });

        s.on("client/clientsystem/retrievepasswordvalidate", (body, srv) -> verify(srv, body, "Account"));

        s.on("client/clientsystem/retrievepassword", (body, srv) -> {
            String account = plain(body, "Account");
            JsonObject c = sentCode(srv, body, "Account");
            if (c == null || !c.get("Verified").getAsBoolean())
                return StubServer.error("验证码错误");
            String pwd = plain(body, "Password");
            if (pwd.isEmpty()) return StubServer.error("密码不能为空");
            operatorByPhone(srv, account).addProperty("Password", pwd);
            srv.table("SmsCodes").remove(c);
            return ok();
        });
    }

    /** A new trial tenant with its head store, its administrator role and operator 1001: the operator row. */
    static JsonObject openTenant(StubServer srv, String name, String phone, String industry, String password,
            String productType) {
        long id = srv.nextId("Tenants");
        String code = String.valueOf(80001000 + id);
        JsonObject t = new JsonObject();
        t.addProperty("Id", id);
        t.addProperty("TenantCode", code);
        t.addProperty("TenantName", name);
        t.addProperty("TenantKey", "K" + code);
        t.addProperty("Phone", phone);
        t.addProperty("IndustryId", industry);
        // A trial: valid for 15 days from today.
        t.addProperty("ValidDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 15L * 86400000)));
        t.addProperty("ProductType", productType);
        t.addProperty("Edition", 2);
        srv.table("Tenants").add(t);
        JsonObject b = new JsonObject();
        b.addProperty("Id", srv.nextId("Branches"));
        b.addProperty("TenantId", id);
        b.addProperty("BranchCode", "001");
        b.addProperty("BranchName", "总店");
        b.addProperty("Status", "Y");
        srv.table("Branches").add(b);
        JsonObject role = new JsonObject();
        role.addProperty("Id", srv.nextId("Roles"));
        role.addProperty("TenantId", id);
        role.addProperty("RoleName", "管理员");
        role.addProperty("RoleGrant", 511);
        srv.table("Roles").add(role);
        JsonObject op = new JsonObject();
        op.addProperty("Id", srv.nextId("Operators"));
        op.addProperty("TenantId", id);
        op.addProperty("BranchId", b.get("Id").getAsLong());
        op.addProperty("RoleId", role.get("Id").getAsLong());
        op.addProperty("Code", "1001");
        op.addProperty("Name", "管理员");
        op.addProperty("Password", password);
        op.addProperty("Phone", phone);
        op.addProperty("Status", "Y");
        op.addProperty("IsCashier", "Y");
        op.addProperty("PosGrant", 65535);
        op.addProperty("SheetGrant", 65535);
        op.addProperty("DiscountLimit", 0);
        op.addProperty("HasInPriceCreateGrant", "Y");
        srv.table("Operators").add(op);
        return op;
    }

    private static void installAccount(StubServer s) {
        s.on("client/clientsystem/gettenantinfo", (body, srv) -> {
            JsonObject t = srv.find("Tenants", "Id", srv.session(body).get("TenantId").getAsLong());
            JsonObject r = t.deepCopy();
            r.remove("TenantKey");
            r.addProperty("Name", t.get("TenantName").getAsString());
            return r;
        });

        Endpoint modify = (body, srv) -> {
            JsonObject t;
            if (body.has("SessionKey")) {
                t = srv.find("Tenants", "Id", srv.session(body).get("TenantId").getAsLong());
            } else {
                t = srv.find("Tenants", "TenantCode", StubServer.decode(text(body, "TenantCode", "")).split("\t")[0]);
            }
            if (t == null) return StubServer.error("商户不存在");
            if (text(body, "Name", "").trim().isEmpty()) return StubServer.error("商户名称不能为空");
            t.addProperty("TenantName", text(body, "Name", ""));
            for (String f : new String[] {"ShortName", "TenantRegion", "PostCode", "IndustryName", "IndustryId", "Address", "Contacts", "Phone", "Email"})
                if (body.has(f)) t.addProperty(f, text(body, f, ""));
            return ok();
        };
        s.on("client/clientsystem/tenantmodify", modify);
        s.on("platform/api/clientsystem/tenantmodify", modify);

        s.on("platform/api/clientsystem/allregiondata", (body, srv) -> {
            JsonObject r = new JsonObject();
            r.add("RegionData", srv.table("Regions"));
            return r;
        });

        s.on("client/clientsystem/OperatorBindGet", (body, srv) -> {
            long op = srv.session(body).get("OperatorId").getAsLong();
            JsonArray list = new JsonArray();
            for (JsonElement e : srv.table("OperatorBinds"))
                if (e.getAsJsonObject().get("OperatorId").getAsLong() == op) list.add(e);
            JsonObject r = new JsonObject();
            r.addProperty("Accounts", list.toString());
            return r;
        });

        // A phone or e-mail binds in two steps: without a code the stub sends one; with it, it binds (or unbinds).
        s.on("client/clientsystem/OperatorBindAdd", (body, srv) -> {
            JsonObject a = body.getAsJsonObject("Account");
            String type = text(a, "BindType", ""), account = text(a, "BindAccount", "");
            if ("M".equals(type) || "E".equals(type)) {
                if (account.isEmpty()) return StubServer.error("请输入要绑定的账号");
                if (text(body, "ValidateCode", "").isEmpty()) {
                    sendCode(srv, account);
                    return ok();
                }
                JsonObject c = lastCode(srv, account);
                if (c == null || !c.get("Code").getAsString().equals(text(body, "ValidateCode", "")))
                    return StubServer.error("验证码错误");
                srv.table("SmsCodes").remove(c);
            }
            JsonObject b = a.deepCopy();
            b.addProperty("OperatorId", srv.session(body).get("OperatorId").getAsLong());
            srv.table("OperatorBinds").add(b);
            return ok();
        });

        s.on("client/clientsystem/OperatorBindDelete", (body, srv) -> {
            JsonObject a = body.getAsJsonObject("Account");
            String type = text(a, "BindType", "");
            long op = srv.session(body).get("OperatorId").getAsLong();
            for (JsonElement e : srv.table("OperatorBinds")) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("OperatorId").getAsLong() != op || !text(b, "BindType", "").equals(type))
                    continue;
                if ("M".equals(type) || "E".equals(type)) {
                    String account = text(b, "BindAccount", "");
                    if (text(body, "ValidateCode", "").isEmpty()) {
                        sendCode(srv, account);
                        return ok();
                    }
                    JsonObject c = lastCode(srv, account);
                    if (c == null || !c.get("Code").getAsString().equals(text(body, "ValidateCode", "")))
                        return StubServer.error("验证码错误");
                    srv.table("SmsCodes").remove(c);
                }
                srv.table("OperatorBinds").remove(e);
                return ok();
            }
            return StubServer.error("未绑定该账号");
        });

        s.on("client/clientsystem/uploadfile", (body, srv) -> {
            JsonObject f = new JsonObject();
            long id = srv.nextId("Files");
            f.addProperty("Id", id);
            f.addProperty("Base64Bytes", text(body, "Base64Bytes", ""));
            srv.table("Files").add(f);
            JsonObject op = srv.find("Operators", "Id", srv.session(body).get("OperatorId").getAsLong());
            // The picture is kept only as its Base64 text in the Files table. The address handed
            // back points under files/ on this server, and nothing here resizes or checks the
            // image.
            op.addProperty("HeadUrl", srv.url() + "files/" + id);
            JsonObject r = new JsonObject();
            r.addProperty("Url", op.get("HeadUrl").getAsString());
            return r;
        });

        s.on("client/clientsystem/getoperatorheadportraiturl", (body, srv) -> {
            JsonObject op = srv.find("Operators", "Id", srv.session(body).get("OperatorId").getAsLong());
            JsonObject r = new JsonObject();
            r.addProperty("Url", text(op, "HeadUrl", ""));
            return r;
        });

        // The authorised login's sign-in service is a third party: its stand-in page signs in the LST account
        // that the user names (account=...) and sends the browser on with a code the shakehands takes once;
        // named none, it lists the accounts to pick from.
        s.on("platform/api/clientsystem/getopenplatformalilstauthorizedurl", (body, srv) ->
                StubServer.value(srv.url() + "lst/authorize?styleType=" + text(body, "styleType", "")));
        s.on("lst/authorize", (body, srv) -> {
            JsonObject account = srv.find("LstAccounts", "Account", text(body, "account", ""));
            if (account == null) {
                JsonArray names = new JsonArray();
                for (JsonElement e : srv.table("LstAccounts"))
                    names.add(e.getAsJsonObject().get("Account"));
                return StubServer.value(names);
            }
            JsonObject c = new JsonObject();
            c.addProperty("Code", java.util.UUID.randomUUID().toString().replace("-", ""));
            c.addProperty("AccountId", account.get("Id").getAsLong());
            srv.table("LstCodes").add(c);
            return StubServer.redirect(srv.url() + "lst/authorized?code=" + c.get("Code").getAsString() + "&state=1");
        });
        // The page the sign-in sends the browser on to answers with an empty object. The code it
        // carries stays in the LstCodes table.
        s.on("lst/authorized", (body, srv) -> new JsonObject());

        // Every request gets a copy of the first Cooperation row, whatever the request carries.
        s.on("client/clientsystem/businesscooperation", (body, srv) -> srv.table("Cooperation").get(0).getAsJsonObject().deepCopy());

        // The My tab's 意见反馈 signs the operator in to the suggestion pages with a token of its own.
        s.on("platform/api/Account/BeforeLogin", (body, srv) -> {
            JsonObject op = srv.find("Operators", "Id", text(body, "UserId", "0"));
            JsonObject r = new JsonObject();
            String tenant = text(body, "TenantId", "");
            if (op == null || !tenant.isEmpty() && !text(op, "TenantId", "").equals(tenant) || text(body, "Token", "").isEmpty()) {
                JsonObject m = new JsonObject();
                m.addProperty("msg", "用户信息有误，请重新登录");
                r.addProperty("status", "fail");
                r.add("Message", m);
                return r;
            }
            JsonObject t = new JsonObject();
            t.addProperty("Token", text(body, "Token", ""));
            t.addProperty("OperatorId", op.get("Id").getAsLong());
            srv.table("SuggestTokens").add(t);
            r.addProperty("status", "success");
            return r;
        });

        s.on("client/clientsystem/SuggestList", (body, srv) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : mine(srv, body, "Suggestions")) {
                JsonObject o = e.getAsJsonObject();
                JsonObject r = new JsonObject();
                r.addProperty("Id", o.get("Id").getAsLong());
                r.addProperty("Title", o.get("Title").getAsString());
                r.addProperty("OperDate", o.get("OperDate").getAsString());
                list.add(r);
            }
            JsonObject r = new JsonObject();
            r.add("suggest", list);
            return r;
        });

        s.on("client/clientsystem/suggestinfo", (body, srv) -> {
            JsonObject o = row(srv, body, "Suggestions", "Id");
            if (o == null) return StubServer.error("意见不存在");
            JsonObject r = new JsonObject();
            r.add("SuggestDetail", o.get("Detail"));
            return r;
        });

        s.on("client/clientsystem/addsuggest", (body, srv) -> {
            JsonObject session = srv.session(body);
            JsonObject op = srv.find("Operators", "Id", session.get("OperatorId").getAsLong());
            JsonObject o = "1".equals(text(body, "SuggestType", "0")) ? row(srv, body, "Suggestions", "Id") : null;
            if (o == null) {
                o = new JsonObject();
                o.addProperty("Id", srv.nextId("Suggestions"));
                o.addProperty("TenantId", session.get("TenantId").getAsLong());
                o.addProperty("Title", text(body, "Title", ""));
                o.addProperty("OperDate", now());
                o.add("Detail", new JsonArray());
                srv.table("Suggestions").add(o);
            }
            JsonObject d = new JsonObject();
            d.addProperty("AvatarUrl", text(op, "HeadUrl", ""));
            d.addProperty("Content", text(body, "Content", ""));
            d.addProperty("OperName", op.get("Name").getAsString());
            d.addProperty("OperDate", now());
            d.addProperty("ContentType", 0);
            d.add("Images", new JsonArray());
            o.getAsJsonArray("Detail").add(d);
            return ok();
        });

        s.on("client/clientsystem/deletesuggest", (body, srv) -> {
            for (JsonElement id : body.getAsJsonArray("Ids")) {
                JsonObject q = new JsonObject();
                q.add("SessionKey", body.get("SessionKey"));
                q.add("Id", id);
                JsonObject o = row(srv, q, "Suggestions", "Id");
                if (o != null) srv.table("Suggestions").remove(o);
            }
            return ok();
        });

        // Buying the service is billing: the orders are made, and none is ever paid here.
        s.on("client/clientsystem/branchexpiration", (body, srv) -> {
            JsonObject t = srv.find("Tenants", "Id", srv.session(body).get("TenantId").getAsLong());
            JsonObject r = new JsonObject();
            r.addProperty("ValidDate", t.get("ValidDate").getAsString());
            r.addProperty("TenantCode", t.get("TenantCode").getAsString());
            r.addProperty("CurrentProductName", "10".equals(text(t, "ProductType", "0")) ? "星耀版" : "标准版");
            // The agent fields are always empty. The product list is the whole Products table, the
            // same for every tenant.
            r.addProperty("AgentName", "");
            r.addProperty("AgentContactName", "");
            r.addProperty("AgentContactPhone", "");
            r.add("Products", srv.table("Products"));
            return r;
        });

        s.on("client/clientsystem/productpaymentinit", (body, srv) -> {
            JsonArray branches = new JsonArray();
            JsonObject t = srv.find("Tenants", "Id", srv.session(body).get("TenantId").getAsLong());
            for (JsonElement e : mine(srv, body, "Branches")) {
                JsonObject b = new JsonObject();
                b.addProperty("BranchId", e.getAsJsonObject().get("Id").getAsLong());
                b.addProperty("BranchName", e.getAsJsonObject().get("BranchName").getAsString());
                // Each branch reports the tenant's ValidDate as its Status, so all branches show
                // the same expiry.
                b.addProperty("Status", t.get("ValidDate").getAsString());
                branches.add(b);
            }
            JsonObject r = new JsonObject();
            r.add("Branchs", branches);
            r.add("RedEnvelopeList", new JsonArray());
            return r;
        });

        s.on("client/clientsystem/tenantorderpricecompute", (body, srv) -> {
            JsonObject product = srv.find("Products", "ProductEdition", text(body, "ProductEdition", ""));
            if (product == null) return StubServer.error("产品不存在");
            double price = product.get("Price").getAsDouble(), amount = 0;
            for (JsonElement e : body.getAsJsonArray("BranchPayments"))
                amount += price * e.getAsJsonObject().get("BuyYears").getAsInt();
            double off = Math.min(amount, Double.parseDouble(text(body, "RedEnvelopeAmountSum", "0")));
            JsonObject r = new JsonObject();
            r.addProperty("Amount", String.format("%.2f", amount - off));
            r.addProperty("PreferentialedAmount", String.format("%.2f", off));
            return r;
        });

        s.on("client/clientsystem/createtenantorder", (body, srv) -> {
            JsonObject o = body.deepCopy();
            o.remove("SessionKey");
            o.addProperty("TenantId", srv.session(body).get("TenantId").getAsLong());
            o.addProperty("OrderNo", "T" + System.currentTimeMillis());
            o.addProperty("Paid", false);
            srv.table("TenantOrders").add(o);
            JsonObject r = new JsonObject();
            r.addProperty("OrderNo", o.get("OrderNo").getAsString());
            return r;
        });

        s.on("client/clientsystem/querytenantorder", (body, srv) -> {
            JsonObject o = srv.find("TenantOrders", "OrderNo", text(body, "OrderNo", ""));
            // An order that exists is still reported as 订单未支付, and an unknown number as 订单不存在. The
            // only Paid value this file writes is the false set when the order is created.
            return StubServer.error(o == null ? "订单不存在" : "订单未支付");
        });

        // Fails as unpaid for every request, whatever it carries.
        s.on("client/clientsystem/shoppingaccount", (body, srv) -> StubServer.error("订单未支付"));
    }

    public static void install(StubServer s) {
        installAccount(s);
        installRegister(s);
        s.on("client/clientsystem/OperatorList", (body, srv) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : mine(srv, body, "Operators")) {
                JsonObject o = e.getAsJsonObject();
                JsonObject b = srv.find("Branches", "Id", o.get("BranchId").getAsLong());
                JsonObject r = new JsonObject();
                r.addProperty("Id", o.get("Id").getAsLong());
                r.addProperty("Code", o.get("Code").getAsString());
                r.addProperty("Name", o.get("Name").getAsString());
                r.addProperty("BranchId", o.get("BranchId").getAsLong());
                r.addProperty("BranchName", b == null ? "" : b.get("BranchName").getAsString());
                r.addProperty("Status", "Y".equals(text(o, "Status", "Y")) ? "1" : "2");
                list.add(r);
            }
            JsonObject r = new JsonObject();
            r.add("operators", list);
            return r;
        });

        s.on("client/clientsystem/OperatorInfo", (body, srv) -> {
            JsonObject o = row(srv, body, "Operators", "OperatorId");
            if (o == null) return StubServer.error("员工不存在");
            JsonObject r = o.deepCopy();
            r.remove("Password");
            return r;
        });

        s.on("client/clientsystem/AddOrEditOperator", (body, srv) -> {
            JsonObject session = srv.session(body);
            String code = text(body, "Code", "").trim();
            JsonObject o = text(body, "Id", "").isEmpty() ? null : row(srv, body, "Operators", "Id");
            for (JsonElement e : mine(srv, body, "Operators"))
                if (e.getAsJsonObject().get("Code").getAsString().equals(code) && e != o)
                    return StubServer.error("员工编号已存在");
            if (o == null) {
                o = new JsonObject();
                o.addProperty("Id", srv.nextId("Operators"));
                o.addProperty("TenantId", session.get("TenantId").getAsLong());
                o.addProperty("Status", "Y");
                o.addProperty("IsCashier", "Y");
                o.addProperty("PosGrant", 0);
                o.addProperty("SheetGrant", 0);
                o.addProperty("DiscountLimit", 100);
                o.addProperty("HasInPriceCreateGrant", "N");
                srv.table("Operators").add(o);
            }
            o.addProperty("Code", code);
            o.addProperty("Name", text(body, "Name", ""));
            o.addProperty("RoleId", Long.parseLong(text(body, "RoleId", "0")));
            o.addProperty("BranchId", Long.parseLong(text(body, "BranchId", "0")));
            if (body.has("Password")) {
                String key = srv.find("Tenants", "Id", session.get("TenantId").getAsLong()).get("TenantKey").getAsString();
                o.addProperty("Password", StubServer.usrDecode(body.get("Password").getAsString(), key));
            }
            return ok();
        });

        s.on("client/clientsystem/DeleteOperator", (body, srv) -> {
            JsonObject o = row(srv, body, "Operators", "OperatorId");
            if (o == null) return StubServer.error("员工不存在");
            if (o.get("Id").getAsLong() == srv.session(body).get("OperatorId").getAsLong())
                return StubServer.error("不能删除当前登录的员工");
            srv.table("Operators").remove(o);
            return ok();
        });

        s.on("client/clientsystem/RoleList", (body, srv) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : mine(srv, body, "Roles")) {
                JsonObject o = e.getAsJsonObject();
                JsonObject r = new JsonObject();
                r.addProperty("Id", o.get("Id").getAsLong());
                r.addProperty("Name", o.get("RoleName").getAsString());
                r.addProperty("Code", text(o, "Code", String.valueOf(o.get("Id").getAsLong())));
                r.addProperty("Branch", text(o, "Branch", "Z"));
                r.addProperty("RoleTypeName", "Z".equalsIgnoreCase(text(o, "Branch", "Z")) ? "总部" : "门店");
                list.add(r);
            }
            JsonObject r = new JsonObject();
            r.add("Role", list);
            return r;
        });

        s.on("client/clientsystem/GetRoleInfo", (body, srv) -> {
            JsonObject o = row(srv, body, "Roles", "RoleId");
            if (o == null) return StubServer.error("角色不存在");
            JsonObject r = new JsonObject();
            r.addProperty("Id", o.get("Id").getAsLong());
            r.addProperty("Name", o.get("RoleName").getAsString());
            r.addProperty("Branch", text(o, "Branch", "Z"));
            r.addProperty("RoleGrant", o.get("RoleGrant").getAsInt());
            return r;
        });

        s.on("client/clientsystem/AddOrEditRole", (body, srv) -> {
            String name = text(body, "Name", "").trim();
            if (name.isEmpty()) return StubServer.error("角色名称不能为空");
            JsonObject o = text(body, "Id", "").isEmpty() ? null : row(srv, body, "Roles", "Id");
            if (o == null) {
                o = new JsonObject();
                o.addProperty("Id", srv.nextId("Roles"));
                o.addProperty("TenantId", srv.session(body).get("TenantId").getAsLong());
                srv.table("Roles").add(o);
            }
            o.addProperty("RoleName", name);
            o.addProperty("Branch", text(body, "Branch", "Z"));
            o.addProperty("RoleGrant", body.get("RoleGrant").getAsInt());
            return ok();
        });

        s.on("client/clientsystem/DeleteRole", (body, srv) -> deleteUnused(srv, body, "Roles", "RoleId", "角色"));

        s.on("client/clientsystem/BranchInfo", (body, srv) -> {
            JsonObject o = row(srv, body, "Branches", "BranchId");
            return o == null ? StubServer.error("门店不存在") : o.deepCopy();
        });

        s.on("client/clientsystem/AddOrEditBranch", (body, srv) -> {
            String name = text(body, "BranchName", "").trim();
            if (name.isEmpty()) return StubServer.error("门店名称不能为空");
            JsonObject o = text(body, "Id", "").isEmpty() ? null : row(srv, body, "Branches", "Id");
            if (o == null) {
                o = new JsonObject();
                long id = srv.nextId("Branches");
                o.addProperty("Id", id);
                o.addProperty("TenantId", srv.session(body).get("TenantId").getAsLong());
                o.addProperty("BranchCode", String.format("%03d", id));
                o.addProperty("Status", "Y");
                srv.table("Branches").add(o);
            }
            o.addProperty("BranchName", name);
            for (String f : new String[] {"Address", "Phone", "Contacts"})
                o.addProperty(f, text(body, f, ""));
            return ok();
        });

        s.on("client/clientsystem/DeleteBranch", (body, srv) -> deleteUnused(srv, body, "Branches", "BranchId", "门店"));

        s.on("client/clientsystem/UpdatePass", (body, srv) -> {
            JsonObject session = srv.session(body);
            JsonObject op = srv.find("Operators", "Id", session.get("OperatorId").getAsLong());
            String key = srv.find("Tenants", "Id", session.get("TenantId").getAsLong()).get("TenantKey").getAsString();
            String old = StubServer.usrDecode(text(body, "OldPass", ""), key);
            String now = StubServer.usrDecode(text(body, "NewPass", ""), key);
            if (old == null || !old.equals(op.get("Password").getAsString())) return StubServer.error("原密码错误");
            if (now == null || now.isEmpty()) return StubServer.error("新密码不能为空");
            op.addProperty("Password", now);
            return ok();
        });

        s.on("client/clientsystem/posClientsList", (body, srv) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : mine(srv, body, "PosClients")) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                JsonObject b = srv.find("Branches", "Id", r.get("BranchId").getAsLong());
                r.addProperty("BranchName", b == null ? "" : b.get("BranchName").getAsString());
                list.add(r);
            }
            JsonObject r = new JsonObject();
            r.add("posClients", list);
            return r;
        });

        s.on("client/clientsystem/EditPosClients", (body, srv) -> {
            JsonObject o = row(srv, body, "PosClients", "Id");
            if (o == null) return StubServer.error("终端不存在");
            o.addProperty("Name", text(body, "Name", ""));
            o.addProperty("Memo", text(body, "Memo", ""));
            return ok();
        });

        s.on("client/clientsystem/PosClientsStatus", (body, srv) -> {
            JsonObject o = row(srv, body, "PosClients", "Id");
            if (o == null) return StubServer.error("终端不存在");
            // Enabled (1) and disabled (2) take turns; a terminal not yet enabled gets enabled.
            o.addProperty("Status", o.get("Status").getAsInt() == 1 ? 2 : 1);
            o.addProperty("ApproveName", srv.session(body).get("OperatorCode").getAsString());
            o.addProperty("ApproveDate", now());
            return ok();
        });

        s.on("client/clientsystem/DeletePosClients", (body, srv) -> {
            JsonArray ids = body.getAsJsonArray("ids");
            for (JsonElement id : ids) {
                JsonObject q = new JsonObject();
                q.add("SessionKey", body.get("SessionKey"));
                q.add("Id", id);
                JsonObject o = row(srv, q, "PosClients", "Id");
                if (o != null) srv.table("PosClients").remove(o);
            }
            return ok();
        });

        s.on("client/clientsystem/PosClientsLog", (body, srv) -> {
            JsonObject o = row(srv, body, "PosClients", "Id");
            if (o == null) return StubServer.error("终端不存在");
            JsonObject r = new JsonObject();
            for (String f : new String[] {"OperName", "OperDate", "ApproveName", "ApproveDate", "LastLoginName", "LastLoginDate"})
                r.addProperty(f, text(o, f, ""));
            return r;
        });
    }
}
