/*
 * Fills in NewMemberActivity's code, name and phone, saves, and then looks the code up in
 * StubServer's Members table. A valid entry finishes the screen and is stored with CategoryId 1. A
 * four-digit phone brings up a dialog asking for a correct number, and nothing is stored.
 */
package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.MemberTestSupport.click;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.dialogText;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.member;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.taltetro.stub.StubServer;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewMemberActivityTest {

    /**
     * Builds a fresh activity on each call and saves through MemberTestSupport.click. The save's
     * reply arrives later, so each caller waits for its own outcome.
     */
    private NewMemberActivity fill(String code, String name, String phone) {
        NewMemberActivity a = Robolectric.buildActivity(NewMemberActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.etCode)).setText(code);
        ((EditText) a.findViewById(R.id.etName)).setText(name);
        ((EditText) a.findViewById(R.id.etPhone)).setText(phone);
        click(a.findViewById(R.id.tvSave));
        return a;
    }

    @Test
    public void addsAMember() {
        StubServer srv = MemberTestSupport.start();
        NewMemberActivity a = fill("M2001", "王芳", "13912345678");
        // The screen finishes after the save is answered, so the lookup below can find the new
        // member.
        waitFor(a::isFinishing);
        JsonObject m = member(srv, "M2001");
        assertEquals("王芳", m.get("Name").getAsString());
        assertEquals("13912345678", m.get("Mobile").getAsString());
        assertEquals(1, m.get("CategoryId").getAsLong());
    }

    @Test
    public void aWrongPhoneIsRefused() {
        StubServer srv = MemberTestSupport.start();
        fill("M2002", "李四", "1234");
        // The dialog text ends the wait, so the check that nothing was stored runs only after the
        // refusal has shown.
        waitFor(() -> dialogText().contains("请输入正确的手机号"));
        assertNull(member(srv, "M2002"));
    }
}
