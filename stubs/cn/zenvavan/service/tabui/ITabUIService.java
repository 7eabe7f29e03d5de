/* Stand-in for the cn.zenvavan POS SDK, a device SDK that cannot be had here: the tab UI service, which is absent. */
package cn.zenvavan.service.tabui;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

public interface ITabUIService extends IInterface {
    List<String> getAppCustomSet() throws RemoteException;
    boolean setAppCustomSet(String value) throws RemoteException;
    boolean removeAppCustomSet(String value) throws RemoteException;

    abstract class Stub extends Binder implements ITabUIService {
        /** No such system service runs on this host: there is never a proxy. */
        public static ITabUIService asInterface(IBinder obj) {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
