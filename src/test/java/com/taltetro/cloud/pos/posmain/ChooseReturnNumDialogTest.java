/*
 * Opens ChooseReturnNumDialog on an item with 3 sold and 1 already returned, then types quantities
 * into its field. The dialog passes a number to its listener and closes only when the number is
 * above 0 and at most SaleQty - ReturnQty, here 3 - 1 = 2. A refused number keeps the dialog open
 * and shows the reason in a toast.
 */
package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A line may give back what was sold less what earlier returns took. */
@RunWith(RobolectricTestRunner.class)
public class ChooseReturnNumDialogTest {

    @Test
    public void moreThanIsLeftIsRefused() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Item sold = new Item();
        sold.ItemName = "矿泉水550ml";
        sold.SaleQty = 3;
        sold.ReturnQty = 1;
        // A one-element array lets the lambda record the quantity; 0 means the listener has not
        // been called yet.
        final double[] chosen = {0};
        ChooseReturnNumDialog d = new ChooseReturnNumDialog(host, sold);
        d.listenner = (item, num) -> chosen[0] = num;
        d.show();

        ((EditText) d.findViewById(R.id.etNum)).setText("3");
        d.findViewById(R.id.tvSure).performClick();
        assertTrue(d.isShowing());
        assertEquals(0, chosen[0], 0);
        // 3 is more than the 2 left, and the toast prints that limit as a double.
        assertEquals("退货数量不能超过2.0", ShadowToast.getTextOfLatestToast());

        ((EditText) d.findViewById(R.id.etNum)).setText("0");
        d.findViewById(R.id.tvSure).performClick();
        assertTrue(d.isShowing());
        assertEquals(0, chosen[0], 0);
        assertEquals("退货数量必须大于0", ShadowToast.getTextOfLatestToast());

        ((EditText) d.findViewById(R.id.etNum)).setText("2");
        d.findViewById(R.id.tvSure).performClick();
        assertFalse(d.isShowing());
        assertEquals(2, chosen[0], 0);
    }
}
