package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.tdhelper.Category;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.SysParm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DataDownLoadDialogTest {

    @Test
    public void firstDownloadFillsItemsAndCloses() {
        // the home screen that the login opens starts the first download; home() waits for its dialog to close
        TestLogin.home("80001001", "1001", "111111");
        assertTrue(ShadowDialog.getLatestDialog() instanceof DataDownLoadDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(5, Item.count(Item.class)); // the seed's four goods and the no-code item
        assertEquals(2.0, Item.find(Item.class, "Item_code = ?", "6901000000017").get(0).SalePrice, 0);
        assertEquals(3, Category.count(Category.class));
        // the payments page from their own StartId, not from the promotions' last Id
        assertEquals("现金", SysParm.queryPaymentByCode("CAS").Name);
    }
}
