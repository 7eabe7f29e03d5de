package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.taltetro.cloud.pos.util.OperateUtil;
import com.taltetro.stub.StubServer;
import com.taltetro.tdhelper.BillInfo;
import com.taltetro.tdhelper.Fetch;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FetchActivityTest {

    @Test
    public void aHeldBillComesBack() {
        StubServer srv = CashierTestSupport.start(65535, (short) 0);
        List<Item> bill = new ArrayList<>();
        bill.add(CashierTestSupport.line(srv, "6901000000017", 2));
        bill.add(CashierTestSupport.line(srv, "6901000000031", 1));
        OperateUtil.getInstance(RuntimeEnvironment.getApplication()).fetch(new BillInfo(), bill);
        assertEquals(0, bill.size());

        FetchActivity a = Robolectric.buildActivity(FetchActivity.class).setup().get();
        MemberTestSupport.click(a.findViewById(R.id.tvUse));

        assertEquals(14, shadowOf(a).getResultCode());
        @SuppressWarnings("unchecked")
        List<Item> back = (List<Item>) shadowOf(a).getResultIntent().getSerializableExtra("list");
        assertEquals(2, back.size());
        assertEquals("6901000000017", back.get(0).ItemCode);
        assertEquals(2.0, back.get(0).SaleQty, 0);
        assertEquals(0, Fetch.count(Fetch.class));
    }
}
