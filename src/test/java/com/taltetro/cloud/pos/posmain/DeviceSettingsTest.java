/*
 * Logs in, reaches SetActivity from the home screen's My tab, opens each device settings screen
 * from its row, and reads SharedPreUtil's preferences to see what the screen stored. settings()
 * and open() chain together: open asserts that the row is visible, clicks it, and builds the
 * activity the click started through TestLogin.next. Which rows show depends on the tenant's
 * edition and on the device model, so each test picks its tenant or sets the model before it opens
 * anything.
 */
package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** 扫码设置, 电子秤条码设置 and 读卡设置, after the administrator's login: what each screen stores. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    /** Logs in as the tenant's administrator and opens POS设置 from the home screen's My tab (我的 → 设置). */
    static SetActivity settings(String tenant) {
        return settings(TestLogin.home(tenant, "1001", "111111"));
    }

    /** 我的 → 设置 on the home screen. */
    static SetActivity settings(Activity home) {
        // radio_button3 is the My tab; rlPosSet exists only after the tab has switched, hence the
        // wait.
        MemberTestSupport.click(home.findViewById(R.id.radio_button3));
        TestLogin.waitFor(() -> home.findViewById(R.id.rlPosSet) != null);
        return open(home, R.id.rlPosSet, SetActivity.class);
    }

    /** Taps the row, which shows, and opens the screen it started. */
    static <T extends Activity> T open(Activity from, int row, Class<T> type) {
        // Asserting VISIBLE first makes a row that is hidden for this tenant or model fail here
        // instead of being clicked anyway.
        assertEquals(android.view.View.VISIBLE, from.findViewById(row).getVisibility());
        MemberTestSupport.click(from.findViewById(row));
        return TestLogin.next(from, type);
    }

    @Test
    public void scannerSwitchesAreStored() {
        // 设置 shows the 扫码设置 row only to the ProductType 10 edition: the 星耀 tenant's administrator
        ScanSetActivity a = open(settings("80001002"), R.id.rlScan, ScanSetActivity.class);
        ((CompoundButton) a.findViewById(R.id.swSearch)).setChecked(true);
        ((CompoundButton) a.findViewById(R.id.swSearch2)).setChecked(false);
        SharedPreferences share = new SharedPreUtil(a).getShare();
        // The two keys hold "1" for opposite switch states, so a stored value does not map one to
        // one onto checked or unchecked.
        assertEquals("1", share.getString(SharedPreUtil.ISLIKE, ""));
        assertEquals("1", share.getString(SharedPreUtil.scanWithDailog, ""));
    }

    @Test
    public void aScaleCodeTeachesAndStoresTheRule() {
        SetActivity set = settings("80001001");
        ElecWeightAty a = open(set, R.id.rlelec_weight, ElecWeightAty.class);
        ((EditText) a.findViewById(R.id.et_inputOrscan)).setText("2512345012503");
        a.findViewById(R.id.tv_verify).performClick();
        SharedPreferences share = new SharedPreUtil(a).getShare();
        assertEquals("2512345012503", share.getString(SharedPreUtil.CodeStr, ""));
        // From "2512345012503" the screen takes the first two digits "25" as the scale flag, the
        // next five "12345" as the item code and the five after that "01250" as the money; 13
        // digits give the format 13位金额码.
        assertEquals("13位金额码", share.getString(SharedPreUtil.CodeFormat, ""));
        assertEquals("25", share.getString(SharedPreUtil.BlanceSign, ""));
        assertEquals("12345", ((TextView) a.findViewById(R.id.tv_itemCode)).getText().toString());
        assertEquals("01250", ((TextView) a.findViewById(R.id.tv_money)).getText().toString());

        // Opening the screen a second time shows the stored rule, with the money read as a number:
        // "01250" becomes "1250.0".
        ElecWeightAty again = open(set, R.id.rlelec_weight, ElecWeightAty.class);
        assertEquals("1250.0", ((TextView) again.findViewById(R.id.tv_money)).getText().toString());
    }

    @Test
    public void aScaleCodeStartingWith69IsRefused() {
        ElecWeightAty a = open(settings("80001001"), R.id.rlelec_weight, ElecWeightAty.class);
        ((EditText) a.findViewById(R.id.et_inputOrscan)).setText("6912345012503");
        a.findViewById(R.id.tv_verify).performClick();
        // A code starting with 69 is refused before anything is stored, so CodeStr still returns
        // the "" default.
        assertEquals("", new SharedPreUtil(a).getShare().getString(SharedPreUtil.CodeStr, ""));
    }

    @Test
    public void cardReaderTypeIsStored() {
        ShadowBuild.setModel("P1N");   // the 读卡设置 row shows on the P1N terminal
        SetReadCardActivity a = open(settings("80001001"), R.id.rlreadcard, SetReadCardActivity.class);
        // Picks index 1 of the card-type choice through SetTicketActivityTest.choose; that entry
        // is 磁条卡, which is both shown and stored under ReadCardType.
        SetTicketActivityTest.choose(a, R.id.rlreadcard, 1);
        assertEquals("磁条卡", new SharedPreUtil(a).getShare().getString(SharedPreUtil.ReadCardType, ""));
        assertEquals("磁条卡", ((TextView) a.findViewById(R.id.tv_cardtype)).getText().toString());
    }
}
