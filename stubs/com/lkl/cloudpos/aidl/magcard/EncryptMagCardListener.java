/* Stand-in for Lakala's magnetic-stripe card callback (a device), which can't be had here: only the members that the app calls. */
package com.lkl.cloudpos.aidl.magcard;

import android.os.RemoteException;

public interface EncryptMagCardListener {
    void onTimeout() throws RemoteException;

    void onSuccess(String[] trackInfo) throws RemoteException;

    void onGetTrackFail() throws RemoteException;

    void onError(int code) throws RemoteException;

    void onCanceled() throws RemoteException;

    abstract class Stub implements EncryptMagCardListener {
    }
}
