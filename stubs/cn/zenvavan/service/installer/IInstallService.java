/* Stand-in for the cn.zenvavan POS SDK, a device SDK that cannot be had here: the installer service, which is absent. */
package cn.zenvavan.service.installer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

public interface IInstallService extends IInterface {
    void setInstallCallback(IInstallCallback callback) throws RemoteException;
    void downloadPackage(List<String> urls) throws RemoteException;
    void installPackage(String path) throws RemoteException;
    void uninstallPackage(String pkg) throws RemoteException;
    void onlydownloadPackage(List<String> urls) throws RemoteException;
    boolean installPackageForPath(String path) throws RemoteException;

    abstract class Stub extends Binder implements IInstallService {
        /** No such system service runs on this host: there is never a proxy. */
        public static IInstallService asInterface(IBinder obj) {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
