/* Stand-in for the Rongta printer library (a device), which cannot be had here: a printer connection. */
package com.rt.printerlibrary.connect;

import com.rt.printerlibrary.bean.SerialPortConfigBean;

public class PrinterInterface {
    public void setConfigObject(SerialPortConfigBean config) {
    }
}
