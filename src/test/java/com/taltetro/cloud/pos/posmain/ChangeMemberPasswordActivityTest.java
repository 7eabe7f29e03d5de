/*
 * Tests ChangeMemberPasswordActivity against the StubServer from MemberTestSupport.start(). open()
 * builds the screen with the member's Id and a type extra, fills the old, new and confirm fields,
 * and taps save. Before that, each test sets the member's stored Password directly in the server's
 * Members record. A right old password must bring 修改成功 and the new value, an empty one with type 0
 * must finish with result 218, and a wrong one must leave the screen open and the password
 * unchanged.
 */
package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.MemberTestSupport.click;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.dialogText;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.member;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.taltetro.stub.StubServer;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeMemberPasswordActivityTest {

    private ChangeMemberPasswordActivity change(long id, String oldPwd, String newPwd) {
        // The tests that change an existing password pass type 1. The member without a password
        // goes through open() with 0.
        return open(id, 1, oldPwd, newPwd);
    }

    private ChangeMemberPasswordActivity open(long id, int type, String oldPwd, String newPwd) {
        Intent i = new Intent().putExtra("Id", id).putExtra("type", type);
        ChangeMemberPasswordActivity a = Robolectric.buildActivity(ChangeMemberPasswordActivity.class, i).setup().get();
        ((EditText) a.findViewById(R.id.etOldPassword)).setText(oldPwd);
        ((EditText) a.findViewById(R.id.etNewPassword)).setText(newPwd);
        ((EditText) a.findViewById(R.id.etNewPasswordConfirm)).setText(newPwd);
        // The confirm field gets the same new password, so only the old password decides each
        // case.
        click(a.findViewById(R.id.tvSave));
        return a;
    }

    @Test
    public void changesThePassword() {
        StubServer srv = MemberTestSupport.start();
        long id = member(srv, "M0002").get("Id").getAsLong();
        // The server record is found by Id and given a known password, so the check starts from a
        // set value.
        srv.find("Members", "Id", id).addProperty("Password", "123456");
        change(id, "123456", "654321");
        waitFor(() -> dialogText().contains("修改成功"));
        assertEquals("654321", member(srv, "M0002").get("Password").getAsString());
    }

    @Test
    public void setsAPasswordForAMemberWithoutOne() {
        StubServer srv = MemberTestSupport.start();
        long id = member(srv, "M0001").get("Id").getAsLong();
        srv.find("Members", "Id", id).addProperty("Password", "");
        ChangeMemberPasswordActivity a = open(id, 0, "", "246810");
        waitFor(a::isFinishing);
        assertEquals(218, org.robolectric.Shadows.shadowOf(a).getResultCode());
        assertEquals("246810", member(srv, "M0001").get("Password").getAsString());
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        StubServer srv = MemberTestSupport.start();
        long id = member(srv, "M0001").get("Id").getAsLong();
        srv.find("Members", "Id", id).addProperty("Password", "123456");
        ChangeMemberPasswordActivity a = change(id, "000000", "888888");
        waitFor(() -> dialogText().contains("原密码错误"));
        // After the refusal the screen stays open, and the stored password is still the seeded
        // one.
        assertFalse(a.isFinishing());
        assertEquals("123456", member(srv, "M0001").get("Password").getAsString());
    }
}
