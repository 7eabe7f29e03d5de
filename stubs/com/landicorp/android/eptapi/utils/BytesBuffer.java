/* Stand-in for Landi's terminal SDK (eptapi, a device), which can't be had here: only the members that the app calls. */
package com.landicorp.android.eptapi.utils;

public class BytesBuffer {
    private byte[] data = new byte[0];

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
