/* Stand-in for the Rongta printer library (a device), which cannot be had here: makes printers. */
package com.rt.printerlibrary.factory.printer;

import com.rt.printerlibrary.printer.RTPrinter;

public abstract class PrinterFactory {
    public abstract RTPrinter create();
}
