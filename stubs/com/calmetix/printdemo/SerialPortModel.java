/* Stand-in for the calmetix print/scan demo SDK, which cannot be had here: its serial port; the printer on it accepts every byte and answers nothing. */
package com.calmetix.printdemo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPortModel {
    private final InputStream in = new ByteArrayInputStream(new byte[0]);
    private final OutputStream out = OutputStream.nullOutputStream();

    public SerialPortModel(File device, int baudrate, int dataBits, String parity, int stopBits, String flow) {
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void close() {
    }
}
