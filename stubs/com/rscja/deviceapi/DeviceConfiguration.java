/* Stand-in for the Chainway (rscja) device API, which cannot be had here: the device model query. */
package com.rscja.deviceapi;

import android.os.Build;

public class DeviceConfiguration {
    public static String getModel() {
        return Build.MODEL;
    }
}
