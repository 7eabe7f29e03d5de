/* Stand-in for the JL terminal's device driver interface (Ddi), which cannot be had here: a printer that accepts every job and a scan head that does not open. */
package com.jl;

public class Ddi {
    public int ddi_ddi_sys_init() {
        return 0;
    }

    /** Accepts the bytes; 0 is success. */
    public int ddi_prnt_esc(byte[] data, int len) {
        return 0;
    }

    /** There is no scan head: opening fails. */
    public int ddi_scann_Open() {
        return -1;
    }

    public int ddi_scann_close() {
        return 0;
    }

    public byte[] ddi_scann_read_data(int timeout) {
        return null;
    }

    public int ddi_scann_power_on() {
        return 0;
    }

    public int ddi_scann_power_off() {
        return 0;
    }
}
