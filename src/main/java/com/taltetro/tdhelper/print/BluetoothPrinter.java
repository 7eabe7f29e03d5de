package com.taltetro.tdhelper.print;

import android.content.Context;

import java.io.IOException;

/**
 * Prints through a Bluetooth link that the screen opened and keeps; the printer never closes it.
 */
public class BluetoothPrinter extends PrintFunc {
    private final BluetoothCommunication blueComm;

    public BluetoothPrinter(Context ctx, BluetoothCommunication blueComm) {
        super(ctx);
        this.blueComm = blueComm;
    }

    @Override
    protected boolean ConnectPrinter() {
        return blueComm != null && blueComm.getState() == BluetoothCommunication.STATE_CONNECTED;
    }

    @Override
    protected void ClosePrinter() {
    }

    /**
     * @throws IllegalStateException when the link is missing or broken, which fails the job
     */
    @Override
    protected void SendData(byte[] data) {
        if (blueComm == null) {
            throw new IllegalStateException(mContext.getString(com.taltetro.tdhelper.R.string.posmain_Message0019));
        }
        try {
            blueComm.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
