/* Stand-in for Lakala's contactless (RF/M1) card reader (a device), which can't be had here: only the members that the app calls. No card is ever present. */
package com.lkl.cloudpos.aidl.rfcard;

import android.os.IBinder;
import android.os.RemoteException;

public interface AidlRFCard {
    boolean open() throws RemoteException;

    boolean isExist() throws RemoteException;

    byte[] reset(int mode) throws RemoteException;

    int auth(int keyType, byte block, byte[] key, byte[] uid) throws RemoteException;

    int readBlock(byte block, byte[] data) throws RemoteException;

    abstract class Stub implements AidlRFCard {
        public static AidlRFCard asInterface(IBinder binder) {
            return new AidlRFCard() {
                public boolean open() {
                    return true;
                }

                public boolean isExist() {
                    return false;
                }

                public byte[] reset(int mode) {
                    return new byte[0];
                }

                public int auth(int keyType, byte block, byte[] key, byte[] uid) {
                    return -1;
                }

                public int readBlock(byte block, byte[] data) {
                    return -1;
                }
            };
        }
    }
}
