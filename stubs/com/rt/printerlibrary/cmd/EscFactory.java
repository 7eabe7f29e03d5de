/* Stand-in for the Rongta printer library (a device), which cannot be had here: makes ESC/POS command builders. */
package com.rt.printerlibrary.cmd;

import com.rt.printerlibrary.factory.cmd.CmdFactory;

public class EscFactory implements CmdFactory {
    @Override
    public Cmd create() {
        return new Cmd();
    }
}
