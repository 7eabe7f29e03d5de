/* Stand-in for the iBoxPay terminal's print service (a device), which cannot be had here: a print job. */
package com.iboxpay.print.model;

import java.util.ArrayList;
import java.util.List;

public class PrintJobInfo {
    private final List<PrintItemJobInfo> items = new ArrayList<PrintItemJobInfo>();

    public void addPrintItemJobTask(PrintItemJobInfo item) {
        items.add(item);
    }
}
