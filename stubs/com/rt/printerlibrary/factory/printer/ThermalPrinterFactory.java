/* Stand-in for the Rongta printer library (a device), which cannot be had here: makes thermal printers. */
package com.rt.printerlibrary.factory.printer;

import com.rt.printerlibrary.printer.RTPrinter;

public class ThermalPrinterFactory extends PrinterFactory {
    @Override
    public RTPrinter create() {
        return new RTPrinter();
    }
}
