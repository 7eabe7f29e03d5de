/*
 * Keeps one connection to a chosen paired device: getMatchBluetooths lists the bonded devices,
 * setmDevice picks one, startConnect opens the socket on a worker thread, write sends bytes and
 * stop closes the link. State lives in mState and changes only under the object lock through
 * setState, which reports it to the handler. mConnectId is a generation counter: each stop raises
 * it, so a connect thread started before the latest stop sees a different value and throws its
 * socket away.
 */
package com.taltetro.tdhelper.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.taltetro.tdhelper.R;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Serial-port (SPP) link to a paired Bluetooth printer. The handler gets what 1 with the new state
 * in arg1 on every state change, and what 3 with a "toast" text when connecting fails or the link
 * drops.
 */
public class BluetoothCommunication {
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context mContext;
    private final Handler mHandler;
    private final BluetoothAdapter mAdapter;
    /**
     * Refilled on every getMatchBluetooths call; setmDevice(int) indexes into this list.
     */
    private final List<BluetoothDevice> matchDevices = new ArrayList<BluetoothDevice>();
    private BluetoothDevice mDevice;
    private BluetoothSocket mSocket;
    private OutputStream mOut;
    private int mState = STATE_NONE;
    private int mConnectId;

    public BluetoothCommunication(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * The names of the paired devices, in the order setmDevice(int) takes them.
     */
    public String[] getMatchBluetooths() {
        matchDevices.clear();
        // With no adapter the list stays empty and a zero-length array comes back.
        if (mAdapter != null && mAdapter.getBondedDevices() != null) {
            matchDevices.addAll(mAdapter.getBondedDevices());
        }
        String[] names = new String[matchDevices.size()];
        for (int i = 0; i < names.length; i++) {
            BluetoothDevice device = matchDevices.get(i);
            names[i] = device.getName() == null ? device.getAddress() : device.getName();
        }
        return names;
    }

    public BluetoothDevice getmDevice() {
        return mDevice;
    }

    public void setmDevice(BluetoothDevice device) {
        mDevice = device;
    }

    /** Picks the paired device at this index of the last getMatchBluetooths list. */
    public void setmDevice(int index) {
        // The index must fall inside the last list returned; ArrayList.get throws for any other.
        mDevice = matchDevices.get(index);
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(1, state, -1).sendToTarget();
    }

    /** Connects to the chosen device on a background thread. */
    public synchronized void startConnect() {
        // stop comes first, closing any earlier link and retiring its generation before this
        // attempt captures mConnectId.
        stop();
        if (mDevice == null) {
            toast(R.string.posmain_Message0019);
            return;
        }
        setState(STATE_CONNECTING);
        final BluetoothDevice device = mDevice;
        // Example: mConnectId is 4, stop above raises it to 5 and the thread keeps 5; a stop
        // during socket.connect() raises it to 6, so the finished thread sees 5 != 6, closes its
        // socket and leaves the state alone.
        final int connectId = mConnectId;
        new Thread("BluetoothConnect") {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    if (mAdapter != null) {
                        // Discovery slows a connection, so it is cancelled before connecting.
                        mAdapter.cancelDiscovery();
                    }
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    synchronized (BluetoothCommunication.this) {
                        // Checked under the lock so stop cannot run between this check and storing
                        // the socket.
                        if (connectId != mConnectId) {
                            socket.close();
                            return;
                        }
                        mSocket = socket;
                        mOut = socket.getOutputStream();
                        setState(STATE_CONNECTED);
                    }
                } catch (IOException e) {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                    synchronized (BluetoothCommunication.this) {
                        if (connectId != mConnectId) {
                            return;
                        }
                        // Only the current attempt resets the state to none and reports the
                        // failure; the toast is sent after the lock is released.
                        stop();
                    }
                    toast(R.string.posmain_Message0019);
                }
            }
        }.start();
    }

    /**
     * Sends the bytes to the connected printer.
     *
     * @throws IOException when there is no link or the write fails; the link is then closed
     */
    public void write(byte[] data) throws IOException {
        OutputStream out;
        synchronized (this) {
            // The stream is taken under the lock but written outside it, so a slow write does not
            // block getState or stop.
            out = mState == STATE_CONNECTED ? mOut : null;
        }
        if (out == null) {
            throw new IOException(mContext.getString(R.string.posmain_Message0019));
        }
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            // A failed write closes the link, dropping the state to none before the error is
            // rethrown.
            stop();
            throw e;
        }
    }

    public synchronized void stop() {
        mConnectId++;
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mSocket = null;
        mOut = null;
        if (mState != STATE_NONE) {
            setState(STATE_NONE);
        }
    }

    private void toast(int resId) {
        Message msg = mHandler.obtainMessage(3);
        Bundle bundle = new Bundle();
        bundle.putString("toast", mContext.getString(resId));
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
}
