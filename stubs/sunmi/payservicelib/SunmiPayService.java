/* Stand-in for the Sunmi pay-service library (sunmi.payservicelib.SunmiPayService), a device service that is not served here: only the members that the app calls. There is no pay service on this machine, so a connection attempt reports it as not connected and mHardwareOpt stays null. */
package sunmi.payservicelib;

import android.content.Context;

import com.sunmi.payservice.hardware.aidl.HardwareOpt;

public class SunmiPayService {
    private static final SunmiPayService INSTANCE = new SunmiPayService();

    public HardwareOpt mHardwareOpt;

    public interface ConnCallback {
        void onServiceConnected();

        void onServiceDisconnected();
    }

    public static SunmiPayService getInstance() {
        return INSTANCE;
    }

    public void connectPayService(Context context, ConnCallback callback) {
        if (callback != null) {
            callback.onServiceDisconnected();
        }
    }
}
