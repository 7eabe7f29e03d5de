/* Stand-in for the cn.zenvavan POS SDK, a device SDK that cannot be had here: the indicator light service, which is absent. */
package cn.zenvavan.service.light;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

public interface IMiniLightService extends IInterface {
    void closeRedOpenWhite() throws RemoteException;
    void openRedCloseWhite() throws RemoteException;
    void openRedAndWhite() throws RemoteException;
    void closeRedAndWhite() throws RemoteException;
    int getRedStutas() throws RemoteException;
    void setRedStutas(int status) throws RemoteException;
    int getWhiteStutas() throws RemoteException;
    void setWhiteStutas(int status) throws RemoteException;

    abstract class Stub extends Binder implements IMiniLightService {
        /** No such system service runs on this host: there is never a proxy. */
        public static IMiniLightService asInterface(IBinder obj) {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
