package com.taltetro.cloud.pos.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.Category;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.SysParm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataDownLoadUtilTest {

    @Test
    public void downloadFillsLocalTables() throws Exception {
        TestStub.start();
        List<Integer> what = new ArrayList<>();
        Handler out = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what.add(msg.what);
            }
        };
        new DataDownLoadUtil(RuntimeEnvironment.getApplication(), out).onDownload();
        for (int i = 0; i < 200 && !what.contains(DataDownLoadUtil.MessageDownSuccess); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(DataDownLoadUtil.MessageDownSuccess, (int) what.get(what.size() - 1));
        assertFalse(what.contains(DataDownLoadUtil.MessageException));
        assertEquals(4, Item.count(Item.class));
        assertEquals(2.0, Item.find(Item.class, "Item_code = ?", "6901000000017").get(0).SalePrice, 0);
        assertEquals(3, Category.count(Category.class));
        assertEquals("现金", SysParm.queryPaymentByCode("CAS").Name);
    }
}
