/* Stand-in for the cn.zenvavan POS SDK, a device SDK that cannot be had here: the network address service, which is absent. */
package cn.zenvavan.service.networkAddress;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

public interface INetworkAddressService extends IInterface {
    void getNetworkAddress(INetworkCallback callback) throws RemoteException;
    void initNetworkAddress(INetworkCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements INetworkAddressService {
        /** No such system service runs on this host: there is never a proxy. */
        public static INetworkAddressService asInterface(IBinder obj) {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
