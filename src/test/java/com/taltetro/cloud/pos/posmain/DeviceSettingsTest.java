package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 扫码设置, 电子秤条码设置 and 读卡设置: what each screen stores. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    @Test
    public void scannerSwitchesAreStored() {
        ScanSetActivity a = Robolectric.buildActivity(ScanSetActivity.class).setup().get();
        ((CompoundButton) a.findViewById(R.id.swSearch)).setChecked(true);
        ((CompoundButton) a.findViewById(R.id.swSearch2)).setChecked(false);
        SharedPreferences share = new SharedPreUtil(a).getShare();
        assertEquals("1", share.getString(SharedPreUtil.ISLIKE, ""));
        assertEquals("1", share.getString(SharedPreUtil.scanWithDailog, ""));
    }

    @Test
    public void aScaleCodeTeachesAndStoresTheRule() {
        ElecWeightAty a = Robolectric.buildActivity(ElecWeightAty.class).setup().get();
        ((EditText) a.findViewById(R.id.et_inputOrscan)).setText("2512345012503");
        a.findViewById(R.id.tv_verify).performClick();
        SharedPreferences share = new SharedPreUtil(a).getShare();
        assertEquals("2512345012503", share.getString(SharedPreUtil.CodeStr, ""));
        assertEquals("13位金额码", share.getString(SharedPreUtil.CodeFormat, ""));
        assertEquals("25", share.getString(SharedPreUtil.BlanceSign, ""));
        assertEquals("12345", ((TextView) a.findViewById(R.id.tv_itemCode)).getText().toString());
        assertEquals("01250", ((TextView) a.findViewById(R.id.tv_money)).getText().toString());

        ElecWeightAty again = Robolectric.buildActivity(ElecWeightAty.class).setup().get();
        assertEquals("1250.0", ((TextView) again.findViewById(R.id.tv_money)).getText().toString());
    }

    @Test
    public void aScaleCodeStartingWith69IsRefused() {
        ElecWeightAty a = Robolectric.buildActivity(ElecWeightAty.class).setup().get();
        ((EditText) a.findViewById(R.id.et_inputOrscan)).setText("6912345012503");
        a.findViewById(R.id.tv_verify).performClick();
        assertEquals("", new SharedPreUtil(a).getShare().getString(SharedPreUtil.CodeStr, ""));
    }

    @Test
    public void cardReaderTypeIsStored() {
        SetReadCardActivity a = Robolectric.buildActivity(SetReadCardActivity.class).setup().get();
        SetTicketActivityTest.choose(a, R.id.rlreadcard, 1);
        assertEquals("磁条卡", new SharedPreUtil(a).getShare().getString(SharedPreUtil.ReadCardType, ""));
        assertEquals("磁条卡", ((TextView) a.findViewById(R.id.tv_cardtype)).getText().toString());
    }
}
