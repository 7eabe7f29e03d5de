/* Stand-in for the dorsaza UPOS card-reader SDK, which cannot be had here: the chip-card search listener. */
package com.dorsaza.upos.uapi.device.reader.listener;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OnSearchIccCardListener extends IInterface {
    void onSearch(int result, Bundle bundle) throws RemoteException;

    /** A remote listener: no reader service runs here, so nothing is forwarded. */
    class Proxy implements OnSearchIccCardListener {
        private final IBinder remote;

        public Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public void onSearch(int result, Bundle bundle) {
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }
    }
}
