/* Stand-in for the Newland ME device SDK (a device), which cannot be had here: its built-in printer, which accepts every job. */
package com.newland.mtype.module.common.printer;

import java.util.concurrent.TimeUnit;

public class Printer {
    public enum PrinterStatus { NORMAL }

    public void init() {
    }

    public PrinterStatus getStatus() {
        return PrinterStatus.NORMAL;
    }

    public PrinterStatus print(String text, long timeout, TimeUnit unit) {
        return PrinterStatus.NORMAL;
    }
}
