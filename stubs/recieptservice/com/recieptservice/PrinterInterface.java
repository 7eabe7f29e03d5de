/* Stand-in for the R330 terminal's receipt print service (a device), which cannot be had here: a printer that accepts every line. */
package recieptservice.com.recieptservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PrinterInterface extends IInterface {
    void setTextBold(boolean bold) throws RemoteException;

    void setTextSize(float size) throws RemoteException;

    void printText(String text) throws RemoteException;

    abstract class Stub extends Binder implements PrinterInterface {
        public static PrinterInterface asInterface(IBinder binder) {
            return new PrinterInterface() {
                public void setTextBold(boolean bold) {
                }

                public void setTextSize(float size) {
                }

                public void printText(String text) {
                }

                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
