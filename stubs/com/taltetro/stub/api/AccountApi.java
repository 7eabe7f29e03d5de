/*
 * Stand-in for the app server's administration and account endpoints (staff, roles, branches, POS
 * terminals, password, suggestions), computed from the seed's tables and the changes sent.
 */
package com.taltetro.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltetro.stub.StubServer;

import java.text.SimpleDateFormat;
import java.util.Date;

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

    private static void installRegister(StubServer s) {
        s.on("platform/api/clientsystem/Register", (body, srv) -> {
            JsonObject r = new JsonObject();
            r.addProperty("IndustryList", srv.table("Industries").toString());
            r.addProperty("HostName", srv.url());
            return r;
        });

        s.on("client/clientsystem/GetMobilePhone", (body, srv) -> {
            String phone = plain(body, "Phone");
            if (!phone.matches("1\\d{10}")) return StubServer.error("手机号码格式不正确");
            if (srv.find("Tenants", "Phone", phone) != null) return StubServer.error("该手机号已注册");
            sendCode(srv, phone);
            return ok();
        });

        s.on("client/clientsystem/VerifyMobileCode", (body, srv) -> {
            JsonObject c = lastCode(srv, plain(body, "Phone"));
            if (c == null || !c.get("Code").getAsString().equals(plain(body, "ValidateCode")))
                return StubServer.error("验证码错误");
            c.addProperty("Verified", true);
            return ok();
        });

        s.on("client/clientsystem/Register", (body, srv) -> {
            String phone = plain(body, "Phone");
            JsonObject c = lastCode(srv, phone);
            if (c == null || !c.get("Verified").getAsBoolean()) return StubServer.error("请先验证手机号");
            if (srv.find("Tenants", "Phone", phone) != null) return StubServer.error("该手机号已注册");
            long id = srv.nextId("Tenants");
            String code = String.valueOf(80001000 + id);
            JsonObject t = new JsonObject();
            t.addProperty("Id", id);
            t.addProperty("TenantCode", code);
            t.addProperty("TenantName", phone);
            t.addProperty("TenantKey", "K" + code);
            t.addProperty("Phone", phone);
            t.addProperty("IndustryId", text(body, "IndustryId", ""));
            // A trial: valid for 15 days from today.
            t.addProperty("ValidDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 15L * 86400000)));
            t.addProperty("ProductType", "0");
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
            op.addProperty("Password", plain(body, "Password"));
            op.addProperty("Phone", phone);
            op.addProperty("Status", "Y");
            op.addProperty("IsCashier", "Y");
            op.addProperty("PosGrant", 65535);
            op.addProperty("SheetGrant", 65535);
            op.addProperty("DiscountLimit", 0);
            srv.table("Operators").add(op);
            JsonObject r = new JsonObject();
            r.addProperty("TenantCode", code);
            r.addProperty("OperatorCode", "1001");
            return r;
        });

        s.on("platform/api/clientsystem/SendRetrievePasswordValidateCode", (body, srv) -> {
            String account = plain(body, "Account");
            if (srv.find("Operators", "Phone", account) == null) return StubServer.error("该账号未绑定");
            sendCode(srv, account);
            String key = java.util.UUID.randomUUID().toString().replace("-", "");
            JsonObject r = new JsonObject();
            r.addProperty("SessionKey", key);
            r.addProperty("HostName", srv.url());
            return r;
        });

        s.on("client/clientsystem/retrievepasswordvalidate", (body, srv) -> {
            JsonObject c = lastCode(srv, plain(body, "Account"));
            if (c == null || !c.get("Code").getAsString().equals(plain(body, "ValidateCode")))
                return StubServer.error("验证码错误");
            c.addProperty("Verified", true);
            return ok();
        });

        s.on("client/clientsystem/retrievepassword", (body, srv) -> {
            String account = plain(body, "Account");
            JsonObject c = lastCode(srv, account);
            if (c == null || !c.get("Verified").getAsBoolean() || !c.get("Code").getAsString().equals(plain(body, "ValidateCode")))
                return StubServer.error("验证码错误");
            String pwd = plain(body, "Password");
            if (pwd.isEmpty()) return StubServer.error("密码不能为空");
            srv.find("Operators", "Phone", account).addProperty("Password", pwd);
            srv.table("SmsCodes").remove(c);
            return ok();
        });
    }

    public static void install(StubServer s) {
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

        s.on("client/clientsystem/DeleteRole", (body, srv) -> {
            JsonObject o = row(srv, body, "Roles", "RoleId");
            if (o == null) return StubServer.error("角色不存在");
            for (JsonElement e : srv.table("Operators"))
                if (e.getAsJsonObject().get("RoleId").getAsLong() == o.get("Id").getAsLong())
                    return StubServer.error("该角色下还有员工，不能删除");
            srv.table("Roles").remove(o);
            return ok();
        });

        s.on("client/clientsystem/BranchList", (body, srv) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : mine(srv, body, "Branches")) {
                JsonObject o = e.getAsJsonObject();
                JsonObject r = new JsonObject();
                r.addProperty("Id", o.get("Id").getAsLong());
                r.addProperty("Name", o.get("BranchName").getAsString());
                r.addProperty("Code", o.get("BranchCode").getAsString());
                list.add(r);
            }
            JsonObject r = new JsonObject();
            r.add("Branchs", list);
            return r;
        });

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

        s.on("client/clientsystem/DeleteBranch", (body, srv) -> {
            JsonObject o = row(srv, body, "Branches", "BranchId");
            if (o == null) return StubServer.error("门店不存在");
            for (JsonElement e : srv.table("Operators"))
                if (e.getAsJsonObject().get("BranchId").getAsLong() == o.get("Id").getAsLong())
                    return StubServer.error("该门店下还有员工，不能删除");
            srv.table("Branches").remove(o);
            return ok();
        });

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
