package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.Category;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataDownLoadDialogTest {

    @Test
    public void firstDownloadFillsItemsAndCloses() {
        TestStub.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DataDownLoadDialog dialog = new DataDownLoadDialog(host, R.style.dialog, null, true);
        dialog.show();
        LoginActivityTest.waitFor(() -> !dialog.isShowing());
        assertEquals(4, Item.count(Item.class));
        assertEquals(2.0, Item.find(Item.class, "Item_code = ?", "6901000000017").get(0).SalePrice, 0);
        assertEquals(3, Category.count(Category.class));
        // the payments page from their own StartId, not from the promotions' last Id
        assertEquals("现金", SysParm.queryPaymentByCode("CAS").Name);
    }
}
