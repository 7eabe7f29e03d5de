/* Stand-in for the Rongta printer library (a device), which cannot be had here: a connection state observer. */
package com.rt.printerlibrary.observer;

import com.rt.printerlibrary.connect.PrinterInterface;

public interface PrinterObserver {
    void printerObserverCallback(PrinterInterface printerInterface, int state);
}
