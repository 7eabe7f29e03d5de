/* Stand-in for the Newland ME device SDK (a device), which cannot be had here: its device event listener. */
package com.newland.mtype.event;

import android.os.Handler;

public interface DeviceEventListener<T> {
    void onEvent(T event, Handler handler);

    Handler getUIHandler();
}
