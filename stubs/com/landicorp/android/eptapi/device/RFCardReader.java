/* Stand-in for Landi's contactless card reader (eptapi, a device), which can't be had here: only the members that the app calls. It never finds a card. */
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.card.RFDriver;
import com.landicorp.android.eptapi.exception.RequestException;

public class RFCardReader {
    private static final RFCardReader INSTANCE = new RFCardReader();

    public static RFCardReader getInstance() {
        return INSTANCE;
    }

    public void searchCard(OnSearchListener listener) throws RequestException {
    }

    public void activate(String driverName, OnActiveListener listener) throws RequestException {
    }

    public interface OnSearchListener {
        void onCardPass(int cardType);

        void onFail(int error);

        void onCrash();
    }

    public interface OnActiveListener {
        void onCardActivate(RFDriver driver);

        void onActivateError(int error);

        void onUnsupport(String driverName);

        void onCrash();
    }
}
