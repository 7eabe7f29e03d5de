/*
 * Logs in as user 1001, opens the till through the home screen's 收银 entry, then opens the scan
 * screen from the till and checks what that screen hands back. Codes are typed into the code field
 * and added one at a time before 确定 returns the lines.
 */
package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    // After the login (whose download stores the items), the till's scan button opens the scan screen.
    // A code scanned twice is one line of quantity 2; the lines go back under "list" with 352,
    // which PosMainActivity and MainEnterFragment read.
    @Test
    public void scannedItemsComeBackAsBillLines() throws Exception {
        TestStub.start().reset();
        Activity home = TestLogin.home("80001001", "1001", "111111");
        MemberTestSupport.click(TestLogin.entry(home, "收银"));
        PosMainActivity till = TestLogin.next(home, PosMainActivity.class);
        // Camera permission is granted on the application before the scan button is tapped, so
        // opening the scan screen does not stop at a permission request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MemberTestSupport.click(till.findViewById(R.id.ivMain));
        ScanActivity scan = TestLogin.next(till, ScanActivity.class);

        EditText et = (EditText) scan.findViewById(R.id.et_scan_code);
        // Code 000 is added between the two scans. The single line returned shows it adds nothing,
        // and the repeated code merges into one line with ItemId 101 and SaleQty 2.
        for (String code : new String[]{"6901000000017", "000", "6901000000017"}) {
            et.setText(code);
            scan.findViewById(R.id.tv_scan_add).performClick();
        }
        scan.findViewById(R.id.tv_scan_ok).performClick();

        ShadowActivity shadow = Shadows.shadowOf(scan);
        // The result is read from the shadow after the ok tap: the screen's own RESULT_CODE, with
        // the lines as a serializable list of Item.
        assertEquals(ScanActivity.RESULT_CODE, shadow.getResultCode());
        List<Item> lines = (List<Item>) shadow.getResultIntent().getExtras().getSerializable("list");
        assertEquals(1, lines.size());
        assertEquals(101, lines.get(0).ItemId);
        assertEquals(2.0, lines.get(0).SaleQty, 0.0);
    }
}
