/* Stand-in for the iBoxPay terminal's print service (a device), which cannot be had here: one text item of a job. */
package com.iboxpay.print.model;

public class PrintItemJobInfo {
    private final String text;
    private final CharacterParams params;

    public PrintItemJobInfo(String text, CharacterParams params) {
        this.text = text;
        this.params = params;
    }
}
