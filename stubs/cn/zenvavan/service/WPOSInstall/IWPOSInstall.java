/* Stand-in for the cn.zenvavan POS SDK, a device SDK that cannot be had here: the silent installer service, which is absent. */
package cn.zenvavan.service.WPOSInstall;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

public interface IWPOSInstall extends IInterface {
    void toAsyncInstall(String filePath, String pmParams, String from, IWPOSInstallListen listen) throws RemoteException;
    void setFeature(String feature) throws RemoteException;
    String getFeature() throws RemoteException;

    abstract class Stub extends Binder implements IWPOSInstall {
        /** No such system service runs on this host: there is never a proxy. */
        public static IWPOSInstall asInterface(IBinder obj) {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
