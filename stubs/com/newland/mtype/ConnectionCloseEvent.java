/* Stand-in for the Newland ME device SDK (a device), which cannot be had here: the event of a closed connection. */
package com.newland.mtype;

public class ConnectionCloseEvent {
    private final boolean success;

    public ConnectionCloseEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailed() {
        return !success;
    }
}
