/* Stand-in for the Rongta printer library (a device), which cannot be had here: makes serial-port connections. */
package com.rt.printerlibrary.factory.connect;

import com.rt.printerlibrary.connect.PrinterInterface;

public class SerailPortFactory extends PIFactory {
    @Override
    public PrinterInterface create() {
        return new PrinterInterface();
    }
}
