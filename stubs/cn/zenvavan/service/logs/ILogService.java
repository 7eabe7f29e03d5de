/* Stand-in for the cn.zenvavan POS SDK, a device SDK that cannot be had here: the system log service, which is absent. */
package cn.zenvavan.service.logs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

public interface ILogService extends IInterface {
    void v(String tag, String msg) throws RemoteException;
    void d(String tag, String msg) throws RemoteException;
    void i(String tag, String msg) throws RemoteException;
    void w(String tag, String msg) throws RemoteException;
    void e(String tag, String msg) throws RemoteException;
    IBinder queryInterface(String name) throws RemoteException;

    abstract class Stub extends Binder implements ILogService {
        /** No such system service runs on this host: there is never a proxy. */
        public static ILogService asInterface(IBinder obj) {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
