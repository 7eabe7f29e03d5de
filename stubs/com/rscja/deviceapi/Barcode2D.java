/* Stand-in for the Chainway (rscja) device API, which cannot be had here: a 2D scan head that opens and reads nothing. */
package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.exception.ConfigurationException;

public class Barcode2D {
    private static final Barcode2D INSTANCE = new Barcode2D();

    public static Barcode2D getInstance() throws ConfigurationException {
        return INSTANCE;
    }

    public boolean open(Context context) {
        return true;
    }

    /** Nothing is read: null. */
    public String scan() {
        return null;
    }

    public void stopScan() {
    }

    public void close() {
    }
}
