/* Stand-in for the cn.zenvavan POS SDK, a device SDK that cannot be had here: the silent installer's listener. */
package cn.zenvavan.service.WPOSInstall;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

public interface IWPOSInstallListen extends IInterface {
    void pre(String pkg, String ext, String from) throws RemoteException;
    void result(String pkg, int retCode, String ext, String from) throws RemoteException;
    int getRetCode() throws RemoteException;

    abstract class Stub extends Binder implements IWPOSInstallListen {
        /** No such system service runs on this host: there is never a proxy. */
        public static IWPOSInstallListen asInterface(IBinder obj) {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
