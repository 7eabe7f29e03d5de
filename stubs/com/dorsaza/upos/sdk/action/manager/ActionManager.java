/* Stand-in for the dorsaza UPOS card-reader SDK, which cannot be had here: its device manager; there are no readers, so it returns none. */
package com.dorsaza.upos.sdk.action.manager;

import com.dorsaza.upos.uapi.device.reader.listener.CardReader;

public class ActionManager {
    private static final ActionManager INSTANCE = new ActionManager();
    private final DeviceManager deviceManager = new DeviceManager();

    public static ActionManager getInstance() {
        return INSTANCE;
    }

    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    public static class DeviceManager {
        private final CardReader magReader = new CardReader();

        public CardReader getMagReader() {
            return magReader;
        }

        public CardReader getCardReader(int slot) {
            return null;
        }
    }
}
