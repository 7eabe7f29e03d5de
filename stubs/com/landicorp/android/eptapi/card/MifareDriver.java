/* Stand-in for Landi's terminal SDK (eptapi, a device), which can't be had here: only the members that the app calls. */
package com.landicorp.android.eptapi.card;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.BytesBuffer;

public class MifareDriver extends RFDriver {
    public int authBlock(int blockNo, int keyType, byte[] key) throws RequestException {
        return 0xFF;
    }

    public int readBlock(int blockNo, BytesBuffer buffer) throws RequestException {
        return 0xFF;
    }
}
