/* Stand-in for the Rongta printer library (a device), which cannot be had here: the text alignment. */
package com.rt.printerlibrary.setting;

public class TextSetting {
    private int align;

    public void setAlign(int align) {
        this.align = align;
    }
}
