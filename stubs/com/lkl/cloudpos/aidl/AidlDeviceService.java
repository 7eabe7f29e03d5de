/* Stand-in for Lakala's cloud POS device service (a device), which cannot be had here: it hands out its printer and card readers as plain binders. */
package com.lkl.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlDeviceService extends IInterface {
    IBinder getPrinter() throws RemoteException;

    IBinder getMagCardReader() throws RemoteException;

    IBinder getRFIDReader() throws RemoteException;

    abstract class Stub extends Binder implements AidlDeviceService {
        public static AidlDeviceService asInterface(IBinder binder) {
            return new AidlDeviceService() {
                public IBinder getPrinter() {
                    return new Binder();
                }

                public IBinder getMagCardReader() {
                    return new Binder();
                }

                public IBinder getRFIDReader() {
                    return new Binder();
                }

                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
