/* Stand-in for the cn.zenvavan POS SDK, a device SDK that cannot be had here: the POS system service, which is absent. */
package cn.zenvavan.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

public interface IWeiposService extends IInterface {
    IBinder getService(String name) throws RemoteException;

    abstract class Stub extends Binder implements IWeiposService {
        /** No such system service runs on this host: there is never a proxy. */
        public static IWeiposService asInterface(IBinder obj) {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
