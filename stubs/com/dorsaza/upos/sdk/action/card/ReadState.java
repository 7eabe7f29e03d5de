/* Stand-in for the dorsaza UPOS card-reader SDK, which cannot be had here: the states of a card read. */
package com.dorsaza.upos.sdk.action.card;

public enum ReadState {
    LISTENED, START_ACTION, START_LISTENER
}
