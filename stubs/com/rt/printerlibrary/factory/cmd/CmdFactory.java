/* Stand-in for the Rongta printer library (a device), which cannot be had here: makes command builders. */
package com.rt.printerlibrary.factory.cmd;

import com.rt.printerlibrary.cmd.Cmd;

public interface CmdFactory {
    Cmd create();
}
