/* Stand-in for the dorsaza UPOS card-reader SDK, which cannot be had here: the listener a read reports cards to. */
package com.dorsaza.upos.sdk.cardslot;

public interface OnCardInfoListener {
}
