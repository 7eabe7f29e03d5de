package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    // A code scanned twice is one line of quantity 2; the lines go back under "list" with 352,
    // which PosMainActivity and MainEnterFragment read.
    @Test
    public void scannedItemsComeBackAsBillLines() {
        Item item = new Item();
        item.ItemId = 7;
        item.ItemCode = "6901234567892";
        item.ItemName = "矿泉水";
        item.save();

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        EditText et = (EditText) scan.findViewById(R.id.et_scan_code);
        for (String code : new String[]{"6901234567892", "000", "6901234567892"}) {
            et.setText(code);
            scan.findViewById(R.id.tv_scan_add).performClick();
        }
        scan.findViewById(R.id.tv_scan_ok).performClick();

        ShadowActivity shadow = Shadows.shadowOf(scan);
        assertEquals(ScanActivity.RESULT_CODE, shadow.getResultCode());
        List<Item> lines = (List<Item>) shadow.getResultIntent().getExtras().getSerializable("list");
        assertEquals(1, lines.size());
        assertEquals(7, lines.get(0).ItemId);
        assertEquals(2.0, lines.get(0).SaleQty, 0.0);
    }
}
