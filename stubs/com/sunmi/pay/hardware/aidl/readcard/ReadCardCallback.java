/* Stand-in for Sunmi's card-reader callback (a device), which can't be had here: only the members that the app calls. */
package com.sunmi.pay.hardware.aidl.readcard;

import android.os.RemoteException;

import com.sunmi.pay.hardware.aidl.bean.CardInfo;

public interface ReadCardCallback {
    void onFindMAGCard(CardInfo cardInfo) throws RemoteException;

    void onFindNFCCard(CardInfo cardInfo) throws RemoteException;

    void onFindICCard(CardInfo cardInfo) throws RemoteException;

    void onError(int code) throws RemoteException;

    void onStartReadCard() throws RemoteException;

    void onTimeOut() throws RemoteException;

    abstract class Stub implements ReadCardCallback {
    }
}
