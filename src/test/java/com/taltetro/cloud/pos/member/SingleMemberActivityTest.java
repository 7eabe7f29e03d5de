/*
 * Robolectric tests that drive the member screen through a member search, a cash recharge, a
 * phone-number save and a refused recharge for a stopped member. Screens that the app launches for
 * a result are only recorded by Robolectric. The tests build them by hand from the recorded
 * intents and pass each result back with receiveResult, innermost screen first. Most tests start
 * from a reset stub server, so seeded values such as a starting balance of 100.0 can be asserted.
 */
package com.taltetro.cloud.pos.member;

import static com.taltetro.cloud.pos.posmain.MemberTestSupport.dialogText;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.cloud.pos.posmain.MemberTestSupport;
import com.taltetro.cloud.pos.posmain.PayActivity;
import com.taltetro.cloud.pos.posmain.RechargeActivity;
import com.taltetro.helper.view.KeyBoardDesView;
import com.taltetro.stub.StubServer;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SingleMemberActivityTest {

    /**
     * Builds the member screen directly with no login, taking it through setup's lifecycle so its
     * views exist, then searches.
     */
    private SingleMemberActivity find(String code) {
        SingleMemberActivity a = Robolectric.buildActivity(SingleMemberActivity.class).setup().get();
        return find(a, code);
    }

    /**
     * The search is judged finished only when the info panel becomes visible, so callers get a
     * screen already filled with the found member.
     */
    private static SingleMemberActivity find(SingleMemberActivity a, String code) {
        ((EditText) a.findViewById(R.id.etSearch)).setText(code);
        MemberTestSupport.click(a.findViewById(R.id.ivSearch));
        waitFor(() -> a.findViewById(R.id.svInfo).getVisibility() == View.VISIBLE);
        return a;
    }

    /** The administrator logs in; the home grid's 会员 opens the member screen, which finds the member. */
    private static SingleMemberActivity memberScreen(String code) {
        // Logs in as the administrator and returns the home activity whose grid holds the 会员
        // entry.
        Activity home = TestLogin.home("80001001", "1001", "111111");
        TestLogin.entry(home, "会员").performClick();
        // Picks up the member screen that the click started and runs the search on it.
        return find(TestLogin.next(home, SingleMemberActivity.class), code);
    }

    @Test
    public void findsAMemberByCodeOrPhone() {
        MemberTestSupport.start();
        SingleMemberActivity a = find("M0002");
        assertEquals("周伟", ((EditText) a.findViewById(R.id.etName)).getText().toString());
        assertEquals("13700000002", ((EditText) a.findViewById(R.id.etPhone)).getText().toString());
        assertEquals("金卡会员", ((TextView) a.findViewById(R.id.tvType)).getText().toString());
        // A second search by phone number must show the same member's code, which shows that the
        // phone lookup resolves to M0002.
        SingleMemberActivity b = find("13700000002");
        assertEquals("M0002", ((EditText) b.findViewById(R.id.etNO)).getText().toString());
    }

    /** 充值 on the member screen, paid in cash: the balance grows on the server and on the screen. */
    @Test
    public void aMemberIsRechargedFromTheMemberScreen() throws Exception {
        // Resetting restores the seeded balance of 100.0 that the next assertions start from.
        StubServer srv = TestStub.start();
        srv.reset();
        SingleMemberActivity a = memberScreen("M0001");
        TextView balance = a.findViewById(R.id.tvValue);
        assertEquals("100.0", balance.getText().toString());
        MemberTestSupport.click(a.findViewById(R.id.rl_value));
        // A one-element array lets the lambda store the intent it pops, because lambdas can only
        // capture effectively final locals.
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        // Each poll pops the next recorded launch, so launches to other screens are skipped until
        // one targets RechargeActivity.
        waitFor(() -> (opened[0] = shadowOf(a).getNextStartedActivityForResult()) != null
                && new ComponentName(a, RechargeActivity.class).equals(opened[0].intent.getComponent()));
        RechargeActivity r = Robolectric.buildActivity(RechargeActivity.class, opened[0].intent).setup().get();
        ((EditText) r.findViewById(R.id.etCharge)).setText("50");
        Thread.sleep(550); // one tap per half second
        ((KeyBoardDesView) r.findViewById(R.id.keyView)).inputListenner.sure();
        // Confirming the amount is expected to have launched the payment screen for a result, so
        // it is read without waiting.
        ShadowActivity.IntentForResult pay = shadowOf(r).getNextStartedActivityForResult();
        PayActivity p = Robolectric.buildActivity(PayActivity.class, pay.intent).setup().get();
        ((EditText) p.findViewById(R.id.etMoney)).setText("50");
        ((GridView) p.findViewById(R.id.gvPayment)).performItemClick(null, 0, 0); // 现金
        // The payment screen finishes once cash covers the amount, and only then does its result
        // exist.
        waitFor(p::isFinishing);
        // Results travel back one hop at a time: payment to recharge, then recharge to the member
        // screen. Without this relay, neither screen learns that the payment happened.
        shadowOf(r).receiveResult(pay.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        waitFor(r::isFinishing);
        shadowOf(a).receiveResult(opened[0].intent, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        // The seeded 100.0 plus the 50 paid gives 150.0 on screen, and the server row must agree
        // within 0.001.
        waitFor(() -> "150.0".equals(balance.getText().toString()));
        assertEquals(150.0, MemberTestSupport.member(srv, "M0001").get("Balance").getAsDouble(), 0.001);
    }

    /** 保存 after changing only the phone of M0002 (金卡会员, the second category) keeps its category on the server. */
    @Test
    public void savingAPhoneChangeKeepsTheMembersCategory() throws Exception {
        StubServer srv = TestStub.start();
        srv.reset();
        try {
            SingleMemberActivity a = memberScreen("M0002");
            ((EditText) a.findViewById(R.id.etPhone)).setText("13700000012");
            MemberTestSupport.click(a.findViewById(R.id.tvSave));
            // The save reaches the server asynchronously, so the stored mobile is polled for
            // rather than read once.
            waitFor(() -> "13700000012".equals(MemberTestSupport.member(srv, "M0002").get("Mobile").getAsString()));
            // Category 2 is M0002's seeded category, so it must survive a save that only changed
            // the phone.
            assertEquals(2, MemberTestSupport.member(srv, "M0002").get("CategoryId").getAsLong());
        } finally {
            srv.reset();   // the seeded phone, for the other cases
        }
    }

    @Test
    public void aStoppedMemberIsRefusedARecharge() {
        StubServer srv = TestStub.start();
        // This test does not reset the stub, so an M0009 row added by an earlier run may still
        // exist and is reused.
        JsonObject stopped = srv.find("Members", "MemberCode", "M0009");
        if (stopped == null) {
            // A deep copy keeps M0001 untouched. A fresh Id, code, card and phone keep the copy
            // distinct, and Status "N" marks it stopped.
            stopped = MemberTestSupport.member(srv, "M0001").deepCopy();
            stopped.addProperty("Id", srv.nextId("Members"));
            stopped.addProperty("MemberCode", "M0009");
            stopped.addProperty("CardNo", "8800009");
            stopped.addProperty("Mobile", "13700000009");
            stopped.addProperty("Status", "N");
            srv.table("Members").add(stopped);
        }
        SingleMemberActivity a = memberScreen("M0009");
        MemberTestSupport.click(a.findViewById(R.id.rl_value));
        // The expected refusal is read from the app's own string resource, so the check follows
        // whatever text the app shows.
        String refusal = a.getString(R.string.memberisstop);
        waitFor(() -> dialogText().contains(refusal));
        assertTrue(dialogText().contains(refusal));
    }
}
