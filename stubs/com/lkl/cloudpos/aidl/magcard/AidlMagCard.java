/* Stand-in for Lakala's magnetic-stripe card reader (a device), which can't be had here: only the members that the app calls. The reader finds no card. */
package com.lkl.cloudpos.aidl.magcard;

import android.os.IBinder;
import android.os.RemoteException;

public interface AidlMagCard {
    void searchEncryptCard(int timeout, byte keyIndex, byte wkIndex, byte[] random, byte mode, EncryptMagCardListener listener) throws RemoteException;

    void stopSearch() throws RemoteException;

    abstract class Stub implements AidlMagCard {
        public static AidlMagCard asInterface(IBinder binder) {
            return new AidlMagCard() {
                public void searchEncryptCard(int timeout, byte keyIndex, byte wkIndex, byte[] random, byte mode, EncryptMagCardListener listener) {
                }

                public void stopSearch() {
                }
            };
        }
    }
}
