package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.MemberTestSupport.click;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.taltetro.tdhelper.Member;
import com.taltetro.tdhelper.MemberInfo;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

    @Test
    public void aSaleTakesTheMemberFoundByCardNumber() {
        MemberTestSupport.start();
        Intent i = new Intent().putExtra("member", new Member());
        MemberActivity a = Robolectric.buildActivity(MemberActivity.class, i).setup().get();
        ((EditText) a.findViewById(R.id.etSearch)).setText("8800001");
        click(a.findViewById(R.id.ivSearch));
        waitFor(() -> a.findViewById(R.id.svInfo).getVisibility() == View.VISIBLE);
        click(a.findViewById(R.id.tvUse));
        assertEquals(49, shadowOf(a).getResultCode());
        MemberInfo m = (MemberInfo) shadowOf(a).getResultIntent().getSerializableExtra("member");
        assertEquals("M0001", m.Code);
        assertEquals("陈静", m.Name);
    }

    @Test
    public void theMemberOfTheSaleChangesItsOwnPassword() {
        MemberTestSupport.start();
        Member sold = new Member();   // the bill's member M0002, who has a password
        sold.MemberId = 2;
        sold.MemberCode = "M0002";
        sold.hasPwd = true;
        MemberActivity a = Robolectric.buildActivity(MemberActivity.class, new Intent().putExtra("member", sold)).setup().get();
        click(a.findViewById(R.id.tvChangePwd));
        assertEquals(2, shadowOf(a).getNextStartedActivity().getLongExtra("Id", 0));
    }
}
