/* Stand-in for Landi's terminal SDK (eptapi, a device), which can't be had here: only the members that the app calls. */
package com.landicorp.android.eptapi;

import android.content.Context;

import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;

public class DeviceService {
    public static void login(Context context) throws RequestException, ServiceOccupiedException, ReloginException, UnsupportMultiProcess {
    }

    public static void logout() {
    }
}
