/* Stand-in for the Rongta printer library (a device), which cannot be had here: a printer that connects at once and accepts every job. */
package com.rt.printerlibrary.printer;

import com.rt.printerlibrary.bean.SerialPortConfigBean;
import com.rt.printerlibrary.connect.PrinterInterface;
import com.rt.printerlibrary.observer.PrinterObserverManager;

public class RTPrinter {
    /** State reported to observers when connected. */
    public static final int STATE_CONNECTED = 1;

    private PrinterInterface printerInterface;

    public void setPrinterInterface(PrinterInterface printerInterface) {
        this.printerInterface = printerInterface;
    }

    public PrinterInterface getPrinterInterface() {
        return printerInterface;
    }

    public void connect(SerialPortConfigBean config) throws Exception {
        PrinterObserverManager.getInstance().notifyState(printerInterface, STATE_CONNECTED);
    }

    public void disConnect() {
        PrinterObserverManager.getInstance().notifyState(printerInterface, 0);
    }

    public void writeMsgAsync(byte[] data) {
    }
}
