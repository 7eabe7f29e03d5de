/* Stand-in for the obmeren scanner SDK, a device SDK that cannot be had here: the older scanner driver, which reads nothing either. */
package com.obmeren.utility;

import com.obmeren.IScanner;

public class ScannerOldActionUtility extends ScannerNewActionUtility {
    private static final ScannerOldActionUtility INSTANCE = new ScannerOldActionUtility();

    public static IScanner getScannerInerface() {
        return INSTANCE;
    }
}
