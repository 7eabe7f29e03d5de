/* Stand-in for Lakala's printer line (a device type), which cannot be had here: one line of text to print. */
package com.lkl.cloudpos.aidl.printer;

public class PrintItemObj {
    public enum ALIGN { LEFT, CENTER, RIGHT }

    private final String text;

    public PrintItemObj(String text) {
        this(text, 24, false, ALIGN.LEFT);
    }

    public PrintItemObj(String text, int fontSize, boolean bold, ALIGN align) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
