/* Stand-in for the iBoxPay terminal's print service (a device), which cannot be had here: a printer that accepts every job and reports it done. */
package com.iboxpay.print;

import android.os.RemoteException;

import com.iboxpay.print.model.PrintJobInfo;

public class PrintManager {
    /** Job status reported when a job is taken. */
    public static final int STATUS_DONE = 0;

    public void printLocaleJob(PrintJobInfo job, IPrintJobStatusCallback callback) {
        try {
            callback.onPrintJobStatusChange(STATUS_DONE, "");
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
