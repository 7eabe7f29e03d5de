/* Stand-in for the cn.zenvavan POS SDK, a device SDK that cannot be had here: the log archive service, which is absent. */
package cn.zenvavan.service.logs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

public interface ILogWalker extends IInterface {
    List<String> queryZipLogFileNames() throws RemoteException;
    void zipLogFileAndDelOrg(String name) throws RemoteException;
    void zipLogCached() throws RemoteException;

    abstract class Stub extends Binder implements ILogWalker {
        /** No such system service runs on this host: there is never a proxy. */
        public static ILogWalker asInterface(IBinder obj) {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
