/* Stand-in for the dorsaza UPOS card-reader SDK, which cannot be had here: its card kinds. */
package com.dorsaza.upos.sdk.cardslot;

public enum CardTypeEnum {
    MAG_CARD
}
