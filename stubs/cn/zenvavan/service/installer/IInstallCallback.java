/* Stand-in for the cn.zenvavan POS SDK, a device SDK that cannot be had here: the installer's callback. */
package cn.zenvavan.service.installer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

public interface IInstallCallback extends IInterface {
    void getInstallResult(String bizCode, int result) throws RemoteException;

    abstract class Stub extends Binder implements IInstallCallback {
        /** No such system service runs on this host: there is never a proxy. */
        public static IInstallCallback asInterface(IBinder obj) {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
