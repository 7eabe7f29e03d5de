/*
 * Tests ChangeScoreActivity against the StubServer from MemberTestSupport. It reads member M0002's
 * score, opens the screen with the Id and the score as extras, and enters −50 with a note. After
 * 确定 it expects the screen to finish with result 216 and the server's score to be 50 lower.
 */
package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.MemberTestSupport.click;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.member;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.taltetro.stub.StubServer;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeScoreActivityTest {

    @Test
    public void changesThePoints() {
        StubServer srv = MemberTestSupport.start();
        JsonObject m = member(srv, "M0002");
        long before = m.get("Score").getAsLong();
        // The score is passed as an int extra, so the long read from the server is cast.
        Intent i = new Intent().putExtra("id", m.get("Id").getAsLong()).putExtra("score", (int) before);
        ChangeScoreActivity a = Robolectric.buildActivity(ChangeScoreActivity.class, i).setup().get();
        ((EditText) a.findViewById(R.id.etCharge)).setText("-50");
        ((EditText) a.findViewById(R.id.etSend)).setText("兑换礼品");
        click(a.findViewById(R.id.tvSure));
        waitFor(a::isFinishing);
        assertEquals(216, shadowOf(a).getResultCode());
        // A negative entry lowers the score, so a score of 120 must read 70 afterwards.
        assertEquals(before - 50, member(srv, "M0002").get("Score").getAsLong());
    }
}
