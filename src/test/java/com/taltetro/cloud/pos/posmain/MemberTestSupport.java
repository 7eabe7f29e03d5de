package com.taltetro.cloud.pos.posmain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.MemberCategory;
import com.taltetro.tdhelper.Payment;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** What the member tests share: the stub, the local member categories, waiting for replies. */
public final class MemberTestSupport {
    private MemberTestSupport() {
    }

    /**
     * Starts the stub; stores the categories and payments the data download would have stored and the seed
     * operator's cashier grants and user key that the login would have set.
     */
    public static StubServer start() {
        StubServer srv = TestStub.start();
        com.taltetro.cloud.pos.Constant.PosGrant = 65535;
        new CloudUtil().SetUserKey(srv.table("Tenants").get(0).getAsJsonObject().get("TenantKey").getAsString());
        if (MemberCategory.count(MemberCategory.class) == 0) {
            for (com.google.gson.JsonElement e : srv.table("MemberCategories")) {
                JsonObject c = e.getAsJsonObject();
                MemberCategory mc = new MemberCategory();
                mc.CategoryId = c.get("Id").getAsLong();
                mc.Code = c.get("Code").getAsString();
                mc.Name = c.get("Name").getAsString();
                mc.save();
            }
        }
        if (Payment.count(Payment.class) == 0) {
            for (com.google.gson.JsonElement e : srv.table("Payments")) {
                JsonObject p = e.getAsJsonObject();
                Payment pay = new Payment();
                pay.payId = p.get("Id").getAsLong();
                pay.Code = p.get("Code").getAsString();
                pay.Name = p.get("Name").getAsString();
                pay.save();
            }
        }
        return srv;
    }

    public static JsonObject member(StubServer srv, String code) {
        return srv.find("Members", "MemberCode", code);
    }

    /**
     * Clicks as a person would: later than the screens' double-click guard (500 ms), and letting
     * the main looper run what the click posted (ButterKnife's click guard re-enables there).
     */
    public static void click(View v) {
        try {
            Thread.sleep(550);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background requests finish, until the condition holds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        throw new AssertionError("timed out; dialog: " + dialogText());
    }

    /** The texts of the dialog shown last, joined, or "" when none is showing. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "";
        StringBuilder b = new StringBuilder();
        texts(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }
}
