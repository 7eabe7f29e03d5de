/* Stand-in for the Newland ME device SDK (a device), which cannot be had here: connects at once to a device whose printer accepts every job. */
package com.newland.me;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.nseries.NSConnV100ConnParams;

public class DeviceManager {
    private final Device device = new Device();

    public void init(Context context, String driverName, NSConnV100ConnParams params,
            DeviceEventListener<ConnectionCloseEvent> listener) {
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public Device getDevice() {
        return device;
    }
}
