package com.taltetro.cloud.pos.member;

import static com.taltetro.cloud.pos.posmain.MemberTestSupport.dialogText;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.posmain.MemberTestSupport;
import com.taltetro.stub.StubServer;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleMemberActivityTest {

    private SingleMemberActivity find(String code) {
        SingleMemberActivity a = Robolectric.buildActivity(SingleMemberActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.etSearch)).setText(code);
        MemberTestSupport.click(a.findViewById(R.id.ivSearch));
        waitFor(() -> a.findViewById(R.id.svInfo).getVisibility() == View.VISIBLE);
        return a;
    }

    @Test
    public void findsAMemberByCodeOrPhone() {
        MemberTestSupport.start();
        SingleMemberActivity a = find("M0002");
        assertEquals("周伟", ((EditText) a.findViewById(R.id.etName)).getText().toString());
        assertEquals("13700000002", ((EditText) a.findViewById(R.id.etPhone)).getText().toString());
        assertEquals("金卡会员", ((TextView) a.findViewById(R.id.tvType)).getText().toString());
        SingleMemberActivity b = find("13700000002");
        assertEquals("M0002", ((EditText) b.findViewById(R.id.etNO)).getText().toString());
    }

    @Test
    public void aStoppedMemberIsRefusedARecharge() {
        StubServer srv = MemberTestSupport.start();
        JsonObject stopped = srv.find("Members", "MemberCode", "M0009");
        if (stopped == null) {
            stopped = MemberTestSupport.member(srv, "M0001").deepCopy();
            stopped.addProperty("Id", srv.nextId("Members"));
            stopped.addProperty("MemberCode", "M0009");
            stopped.addProperty("CardNo", "8800009");
            stopped.addProperty("Mobile", "13700000009");
            stopped.addProperty("Status", "N");
            srv.table("Members").add(stopped);
        }
        SysParm.setSystem("IsMemberSavingOpen", "Y");
        Constant.isRecharge = "Y";
        SingleMemberActivity a = find("M0009");
        MemberTestSupport.click(a.findViewById(R.id.rl_value));
        String refusal = a.getString(R.string.memberisstop);
        waitFor(() -> dialogText().contains(refusal));
        assertTrue(dialogText().contains(refusal));
    }
}
