/*
 * Stand-in for the app server's login endpoints (version, shakehands, login, client info and
 * settings), computed from the seed's tenants, branches, roles and operators.
 */
package com.taltetro.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltetro.stub.StubServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public final class LoginApi {
    private LoginApi() {
    }

    public static void install(StubServer s) {
        s.on("platform/api/clientsystem/version", (body, srv) ->
                srv.table("Versions").get(0).getAsJsonObject().deepCopy());

        s.on("platform/api/clientsystem/shakehands", (body, srv) -> {
            String[] who = StubServer.decode(body.get("TenantCode").getAsString()).split("\t", -1);
            // "ALILST\t"+code: a code the authorised-login stand-in page issued for an LST account
            JsonObject code = "ALILST".equals(who[0]) ? srv.find("LstCodes", "Code", who.length > 1 ? who[1] : "") : null;
            if ("ALILST".equals(who[0]) && code == null)
                return StubServer.error("授权已失效，请重新授权");
            srv.table("LstCodes").remove(code);
            JsonObject account = code == null ? null : srv.find("LstAccounts", "Id", code.get("AccountId").getAsLong());
            // An account bound to no tenant opens one once its user has agreed (AutoActivateTenant)
            if (account != null && !account.has("OperatorId") && body.has("AutoActivateTenant") && body.get("AutoActivateTenant").getAsBoolean())
                account.addProperty("OperatorId", AccountApi.openTenant(srv, account.get("Account").getAsString(), "", "", "", "0").get("Id").getAsLong());
            if (account != null && !account.has("OperatorId")) {
                // the agreement first: its page's code is the one that the second shakehands sends
                JsonObject again = new JsonObject();
                again.addProperty("Code", UUID.randomUUID().toString().replace("-", ""));
                again.addProperty("AccountId", account.get("Id").getAsLong());
                srv.table("LstCodes").add(again);
                JsonObject r = new JsonObject();
                r.addProperty("IsBindAccountExists", false);
                r.addProperty("IsNeedActivated", true);
                r.addProperty("AgreementUrl", srv.url() + "lst/agreement");
                r.addProperty("Shakehands", again.get("Code").getAsString());
                return r;
            }
            JsonObject bound = account == null ? null : srv.find("Operators", "Id", account.get("OperatorId").getAsLong());
            JsonObject tenant = bound == null ? srv.find("Tenants", "TenantCode", who[0])
                    : srv.find("Tenants", "Id", bound.get("TenantId").getAsLong());
            if (tenant == null)
                return StubServer.error("商户号不存在");
            String op = bound == null ? "" : Long.toHexString(bound.get("Id").getAsLong());
            for (JsonElement e : srv.table("Operators")) {
                JsonObject o = e.getAsJsonObject();
                if (who.length > 1 && o.get("Code").getAsString().equals(who[1])
                        && o.get("TenantId").getAsLong() == tenant.get("Id").getAsLong())
                    op = Long.toHexString(o.get("Id").getAsLong());
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            JsonObject pending = new JsonObject();
            pending.addProperty("TenantId", tenant.get("Id").getAsLong());
            if (bound != null)
                pending.addProperty("AuthorizedOperatorId", bound.get("Id").getAsLong());
            srv.putSession(token, pending);
            JsonObject r = new JsonObject();
            r.addProperty("IsBindAccountExists", bound != null);
            r.addProperty("IsNeedActivated", false);
            r.addProperty("AgreementUrl", "");
            r.addProperty("Shakehands", StubServer.encode(tenant.get("TenantCode").getAsString() + "\t" + token
                    + "\t" + tenant.get("Edition").getAsInt()));
            r.addProperty("HexOperatorId", op);
            r.addProperty("HostName", srv.url());
            r.addProperty("ProductType", tenant.get("ProductType").getAsString());
            return r;
        });

        s.on("lst/agreement", (body, srv) -> StubServer.value("授权登录服务协议：同意后，以此授权账号开通试用商户并登录。"));

        s.on("client/clientsystem/login", (body, srv) -> {
            JsonObject pending = srv.sessionByKey(body.get("SessionKey").getAsString());
            JsonObject tenant = srv.find("Tenants", "TenantCode", body.get("TenantCode").getAsString());
            if (pending == null || tenant == null || tenant.get("Id").getAsLong() != pending.get("TenantId").getAsLong())
                return StubServer.error("会话已失效，请重新登录");
            String who = StubServer.decode(body.get("OperatorCode").getAsString());
            JsonObject op = null;
            for (JsonElement e : srv.table("Operators")) {
                JsonObject o = e.getAsJsonObject();
                boolean match = who.startsWith("Y") || who.startsWith("A")
                        ? Long.toHexString(o.get("Id").getAsLong()).equalsIgnoreCase(who.substring(1))
                        : o.get("Code").getAsString().equals(who.substring(1));
                if (match && o.get("TenantId").getAsLong() == tenant.get("Id").getAsLong())
                    op = o;
            }
            if (op == null)
                return StubServer.error("操作员不存在");
            boolean authorized = who.startsWith("A") && pending.has("AuthorizedOperatorId")
                    && pending.get("AuthorizedOperatorId").getAsLong() == op.get("Id").getAsLong();
            if (!authorized && !op.get("Password").getAsString().equals(StubServer.decode(body.get("Password").getAsString())))
                return StubServer.error("密码错误");
            if (!"Y".equals(op.get("Status").getAsString()))
                return StubServer.error("操作员已停用");
            JsonObject branch = srv.find("Branches", "Id", op.get("BranchId").getAsLong());
            JsonObject role = srv.find("Roles", "Id", op.get("RoleId").getAsLong());
            String loginCode = UUID.randomUUID().toString().replace("-", "");
            srv.putSession(loginCode, srv.sessionFor(op));

            JsonObject r = new JsonObject();
            r.addProperty("TenantId", tenant.get("Id").getAsLong());
            r.addProperty("TenantName", tenant.get("TenantName").getAsString());
            r.addProperty("TenantCode", tenant.get("TenantCode").getAsString());
            r.addProperty("LoginCode", loginCode);
            r.addProperty("TenantKey", tenant.get("TenantKey").getAsString());
            r.addProperty("BranchId", branch.get("Id").getAsLong());
            r.addProperty("BranchCode", branch.get("BranchCode").getAsString());
            r.addProperty("BranchName", branch.get("BranchName").getAsString());
            r.addProperty("TimeZone", zone());
            r.addProperty("ValidDate", tenant.get("ValidDate").getAsString());
            r.addProperty("OperatorId", op.get("Id").getAsLong());
            r.addProperty("OperatorCode", op.get("Code").getAsString());
            r.addProperty("OperatorName", op.get("Name").getAsString());
            r.addProperty("IsCashier", op.get("IsCashier").getAsString());
            r.addProperty("PosGrant", op.get("PosGrant").getAsInt());
            r.addProperty("DiscountLimit", op.get("DiscountLimit").getAsInt());
            r.addProperty("SheetGrant", op.get("SheetGrant").getAsInt());
            r.addProperty("RoleGrant", role.get("RoleGrant").getAsInt());
            return r;
        });

        s.on("client/clientsystem/clientinfo", (body, srv) -> {
            JsonObject session = srv.session(body);
            String guid = body.has("GUID") ? body.get("GUID").getAsString() : "";
            JsonObject client = srv.find("Clients", "GUID", guid);
            if (client == null) {
                client = new JsonObject();
                long id = srv.nextId("Clients");
                client.addProperty("Id", id);
                client.addProperty("GUID", guid);
                client.addProperty("ClientName", body.has("ClientName") ? body.get("ClientName").getAsString() : "");
                client.addProperty("ClientCode", String.format("%03d", id));
                client.addProperty("BranchId", session.get("BranchId").getAsLong());
                client.addProperty("BillMaxNo", "0");
                srv.table("Clients").add(client);
            }
            Date now = new Date();
            JsonObject r = new JsonObject();
            r.addProperty("BillDate", new SimpleDateFormat("yyyy-MM-dd").format(now));
            r.addProperty("Time", new SimpleDateFormat("HH:mm:ss").format(now));
            r.addProperty("ClientCode", client.get("ClientCode").getAsString());
            r.addProperty("BillMaxNo", client.get("BillMaxNo").getAsString());
            r.addProperty("HasMemberSavingGrant", "Y");
            r.addProperty("HasInPriceCreateGrant",
                    srv.find("Operators", "Id", session.get("OperatorId").getAsLong()).get("HasInPriceCreateGrant").getAsString());
            return r;
        });

        s.on("client/clientsystem/clientsetting", (body, srv) -> {
            JsonObject r = new JsonObject();
            JsonArray settings = srv.table("Settings").deepCopy();
            r.add("Settings", settings);
            return r;
        });
    }

    /** This machine's time zone as "GMT+hh:mm", the form the app keeps in SysParm TimeZone. */
    private static String zone() {
        int min = TimeZone.getDefault().getRawOffset() / 60000;
        return String.format("GMT%s%02d:%02d", min < 0 ? "-" : "+", Math.abs(min) / 60, Math.abs(min) % 60);
    }
}
