/* Stand-in for the Newland ME device SDK (a device), which cannot be had here: the connected device; its one module is a printer. */
package com.newland.mtype;

import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtypex.nseries.NSConnV100ConnParams;

public class Device {
    private final Printer printer = new Printer();

    public void setBundle(NSConnV100ConnParams params) {
    }

    public Object getStandardModule(ModuleType type) {
        return type == ModuleType.COMMON_PRINTER ? printer : null;
    }
}
