/* Stand-in for the iBoxPay terminal's print service (a device), which cannot be had here: the job status callback. */
package com.iboxpay.print;

import android.os.IInterface;
import android.os.RemoteException;

public interface IPrintJobStatusCallback extends IInterface {
    void onPrintJobStatusChange(int status, String msg) throws RemoteException;
}
