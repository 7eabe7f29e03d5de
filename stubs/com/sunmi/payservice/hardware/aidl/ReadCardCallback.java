/* Stand-in for Sunmi's pay-service card callback (a device), which can't be had here: only the members that the app calls. */
package com.sunmi.payservice.hardware.aidl;

import android.os.RemoteException;

import com.sunmi.payservice.hardware.aidl.bean.PayCardInfo;

public interface ReadCardCallback {
    void onCardDetected(PayCardInfo info) throws RemoteException;

    void onError(int code, String message) throws RemoteException;

    void onStartCheckCard() throws RemoteException;

    abstract class Stub implements ReadCardCallback {
    }
}
