/* Stand-in for the Newland ME device SDK (a device), which cannot be had here: its module kinds. */
package com.newland.mtype;

public enum ModuleType {
    COMMON_PRINTER
}
