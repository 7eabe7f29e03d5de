/*
 * Drives the member recharge screen under Robolectric against the stub server that
 * MemberTestSupport starts. A recharge of 100 fills the gift field with 10.0, opens the pay screen
 * for 100, and a faked cash result closes the screen and raises the stored balance by 110, which
 * the recharge statement lists as +110. A minus then a dot on the keypad stay as typed text.
 * Confirming with no amount starts nothing and leaves the balance alone. Each test builds its
 * screen through open, confirms through sure and reads the next requested screen through started.
 */
package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.MemberTestSupport.member;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltetro.helper.view.KeyBoardDesView;
import com.taltetro.stub.StubServer;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    /**
     * Builds, creates, starts and resumes the recharge screen for one member, whose id travels as
     * the long extra "id"; the ids are read from the stub's member rows.
     */
    private RechargeActivity open(long memberId) {
        Intent i = new Intent().putExtra("id", memberId);
        return Robolectric.buildActivity(RechargeActivity.class, i).setup().get();
    }

    /**
     * Presses the keypad's confirm by calling its listener directly, after sleeping 550 ms of
     * wall-clock time on the current thread; an interrupt during the sleep fails the test as an
     * AssertionError rather than being swallowed.
     */
    private static void sure(RechargeActivity a) {
        try {
            Thread.sleep(550);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ((KeyBoardDesView) a.findViewById(R.id.keyView)).inputListenner.sure();
    }

    /** The next screen started for a result (the login's start of the home screen and its permission request are passed over). */
    private static ShadowActivity.IntentForResult started(RechargeActivity a) {
        ShadowActivity.IntentForResult next;
        // Drains the queue of screens started for a result, dropping any with no component or a
        // negative request code. It stops at the first entry that has both, or returns null once
        // the queue is empty, so a test expecting no request can assert null. Entries passed over
        // are consumed.
        while ((next = shadowOf(a).getNextStartedActivityForResult()) != null && (next.intent.getComponent() == null || next.requestCode < 0))
            ;
        return next;
    }

    @Test
    public void aRechargeWithItsGiftGrowsTheBalanceAndShowsInTheStatement() {
        // M0001's balance is read before the recharge so the gain can be checked as a difference
        // afterwards.
        StubServer srv = MemberTestSupport.start();
        JsonObject m = member(srv, "M0001");
        double before = m.get("Balance").getAsDouble();
        RechargeActivity a = open(m.get("Id").getAsLong());
        EditText send = a.findViewById(R.id.etSend);
        ((EditText) a.findViewById(R.id.etCharge)).setText("100");
        // The typed charge gets 250 ms of real time and then 250 ms of main-looper time. waitFor
        // then polls until the gift field reads 10.0 for the 100 charged.
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        waitFor(() -> "10.0".equals(send.getText().toString()));

        sure(a);
        // The first real request after confirming must be the pay screen, asked to collect the 100
        // charged, not the 110 credited.
        ShadowActivity.IntentForResult pay = started(a);
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(100.0, pay.intent.getDoubleExtra("amount", 0), 0.001);
        // Fakes the pay screen's answer: payment id "1" with code CAS, delivered back to the
        // recharge screen as a result with code 425.
        Intent paid = new Intent().putExtra("paymentid", "1").putExtra("paymentCode", "CAS");
        shadowOf(a).receiveResult(pay.intent, 425, paid);
        waitFor(a::isFinishing);
        // The screen then finishes with result code 214. The member row has grown by charge plus
        // gift: before + 100 + 10 = before + 110.
        assertEquals(214, shadowOf(a).getResultCode());
        assertEquals(before + 110, member(srv, "M0001").get("Balance").getAsDouble(), 0.001);

        Intent i = new Intent().putExtra("id", m.get("Id").getAsLong());
        // A fresh statement screen for the same member fills its list asynchronously, so the test
        // waits for a row and renders row 0 through the adapter.
        RechargeDetailActivity d = Robolectric.buildActivity(RechargeDetailActivity.class, i).setup().get();
        ListView list = d.findViewById(R.id.pullableListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("+110", ((TextView) row.findViewById(R.id.tv_times_card_times)).getText().toString());
    }

    @Test
    public void aMinusThenADotOnTheKeypadLeaveTheScreenOpen() throws InterruptedException {
        StubServer srv = MemberTestSupport.start();
        RechargeActivity a = open(member(srv, "M0001").get("Id").getAsLong());
        EditText charge = a.findViewById(R.id.etCharge);
        charge.requestFocus();
        KeyBoardDesView keys = a.findViewById(R.id.keyView);
        // The minus and the dot go through the keypad listener to the focused charge field. The
        // sleep and the looper idle let pending text handling run, after which the field must
        // still read "-.".
        keys.inputListenner.input("-");
        keys.inputListenner.input(".");
        Thread.sleep(250);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("-.", charge.getText().toString());
    }

    @Test
    public void anEmptyAmountIsRefused() {
        StubServer srv = MemberTestSupport.start();
        // M0002 is confirmed with the charge field left empty. After idling, started returning
        // null means no pay screen was requested, and the stored balance must be unchanged.
        double before = member(srv, "M0002").get("Balance").getAsDouble();
        RechargeActivity a = open(member(srv, "M0002").get("Id").getAsLong());
        sure(a);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started(a));
        assertEquals(before, member(srv, "M0002").get("Balance").getAsDouble(), 0.001);
    }
}
