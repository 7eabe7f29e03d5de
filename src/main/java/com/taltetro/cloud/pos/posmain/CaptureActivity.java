package com.taltetro.cloud.pos.posmain;

import com.taltetro.cloud.pos.storemanager.ScanstorkActivity;

/**
 * 扫一扫 for members and item search: the scanned code comes back under "code" with the result
 * code 856.
 */
public class CaptureActivity extends ScanstorkActivity {

    @Override
    protected int resultCode() {
        return 856;
    }
}
