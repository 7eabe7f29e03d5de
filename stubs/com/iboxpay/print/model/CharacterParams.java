/* Stand-in for the iBoxPay terminal's print service (a device), which cannot be had here: the character size of an item. */
package com.iboxpay.print.model;

public class CharacterParams {
    private final int width;
    private final int height;

    public CharacterParams() {
        this(1, 1);
    }

    public CharacterParams(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
