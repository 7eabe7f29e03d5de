/*
 * Receives ICC card-search callbacks over Binder. asInterface returns the local listener when the
 * binder lives in this process, and wraps a remote one in a Proxy. onTransact unpacks onSearch
 * calls and forwards them to the subclass's onSearch.
 */
package com.dorsaza.upos.uapi.device.reader.listener;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SearchIccCardListenerStub extends Binder implements OnSearchIccCardListener {
    private static final String DESCRIPTOR = "com.dorsaza.upos.uapi.device.reader.icc.OnSearchIccCardListener";
    static final int TRANSACTION_onSearch = 1;

    public SearchIccCardListenerStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static OnSearchIccCardListener asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // A local object of another type is also wrapped in a Proxy, so a non-null binder always
        // yields a listener.
        if (iin == null || !(iin instanceof OnSearchIccCardListener)) {
            return new Proxy(obj);
        }
        return (OnSearchIccCardListener) iin;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case TRANSACTION_onSearch:
                data.enforceInterface(DESCRIPTOR);
                // The read order must match the sender's: first the int, then a flag whose nonzero
                // value means a Bundle follows; otherwise null is passed.
                onSearch(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
