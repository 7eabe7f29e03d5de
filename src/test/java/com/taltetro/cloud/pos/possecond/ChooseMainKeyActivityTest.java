package com.taltetro.cloud.pos.possecond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 首页自定义指标: switching a figure off and going back stores the remaining keys in order. */
@RunWith(RobolectricTestRunner.class)
public class ChooseMainKeyActivityTest {

    @Test
    public void aFigureSwitchedOffLeavesTheHomeKeys() {
        ChooseMainKeyActivity a = Robolectric.buildActivity(ChooseMainKeyActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv);
        assertEquals(6, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(2, null, lv);
        assertEquals("毛利", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        SwitchButton sb = row.findViewById(R.id.sbChoose);
        assertTrue(sb.isChecked());
        sb.setChecked(false);

        a.findViewById(R.id.ivBack).performClick();
        assertEquals("GMV0SaleAmt0PerCustomerTransaction0BillCount0GrossSaleAmount", SysParm.getSystem("key", ""));
        assertEquals(357, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
