/* Stand-in for Sunmi's card reader (a device), which can't be had here: only the members that the app calls. The reader finds no card. */
package com.sunmi.pay.hardware.aidl.readcard;

import android.os.RemoteException;

public class ReadCardOpt {
    public void readCard(int cardType, ReadCardCallback callback, int timeout) throws RemoteException {
    }

    public void cancelCheckCard() throws RemoteException {
    }

    public int m1Auth(int keyType, int block, byte[] key) throws RemoteException {
        return -1;
    }

    public int m1ReadBlock(int block, byte[] data) throws RemoteException {
        return -1;
    }
}
