/* Stand-in for the dorsaza UPOS card-reader SDK, which cannot be had here: its card slots. */
package com.dorsaza.upos.sdk.cardslot;

public enum CardSlotTypeEnum {
    SWIPE, ICC1, ICC2, ICC3, RF
}
