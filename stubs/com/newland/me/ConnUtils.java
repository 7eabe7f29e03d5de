/* Stand-in for the Newland ME device SDK (a device), which cannot be had here: hands out its device manager. */
package com.newland.me;

public class ConnUtils {
    private static final DeviceManager MANAGER = new DeviceManager();

    public static DeviceManager getDeviceManager() {
        return MANAGER;
    }
}
