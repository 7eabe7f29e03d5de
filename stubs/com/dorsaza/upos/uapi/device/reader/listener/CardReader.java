/* Stand-in for the dorsaza UPOS card-reader SDK, which cannot be had here: a card reader; there is none, so stopping it does nothing. */
package com.dorsaza.upos.uapi.device.reader.listener;

import android.os.RemoteException;

public class CardReader {
    public void stop() throws RemoteException {
    }
}
