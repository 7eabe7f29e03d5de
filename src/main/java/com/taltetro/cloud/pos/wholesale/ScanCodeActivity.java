package com.taltetro.cloud.pos.wholesale;

import com.taltetro.cloud.pos.storemanager.ScanstorkActivity;

/**
 * 扫码收款 for wholesale settling: the scanned code comes back under "code" with result code 0
 * (the callers check for data with that code).
 */
public class ScanCodeActivity extends ScanstorkActivity {

    @Override
    protected int resultCode() {
        return 0;
    }
}
