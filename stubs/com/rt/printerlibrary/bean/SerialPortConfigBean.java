/* Stand-in for the Rongta printer library (a device), which cannot be had here: the serial port settings. */
package com.rt.printerlibrary.bean;

public class SerialPortConfigBean {
    public SerialPortConfigBean getDefaultConfig() {
        return this;
    }
}
