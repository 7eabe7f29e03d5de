/* Stand-in for Sunmi's pay-service hardware handle (a device), which can't be had here: only the members that the app calls. The reader finds no card. */
package com.sunmi.payservice.hardware.aidl;

import android.os.RemoteException;

public class HardwareOpt {
    public void checkCard(int cardType, ReadCardCallback callback, int timeout) throws RemoteException {
    }

    public void cancelCheckCard() throws RemoteException {
    }

    public int mifareAuth(int keyType, int block, byte[] key) throws RemoteException {
        return -1;
    }

    public int mifareReadBlock(int block, byte[] data) throws RemoteException {
        return -1;
    }
}
