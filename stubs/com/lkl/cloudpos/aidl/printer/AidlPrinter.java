/* Stand-in for Lakala's built-in printer (a device), which cannot be had here: a printer that accepts every job and reports it finished. */
package com.lkl.cloudpos.aidl.printer;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

public interface AidlPrinter {
    void printText(List<PrintItemObj> items, AidlPrinterListener listener) throws RemoteException;

    abstract class Stub implements AidlPrinter {
        public static AidlPrinter asInterface(IBinder binder) {
            return new AidlPrinter() {
                public void printText(List<PrintItemObj> items, AidlPrinterListener listener) throws RemoteException {
                    listener.onPrintFinish();
                }
            };
        }
    }
}
