/* Stand-in for the Rongta printer library (a device), which cannot be had here: an ESC/POS command builder: plain text in the chosen charset, ESC @ as header, CR LF. */
package com.rt.printerlibrary.cmd;

import com.rt.printerlibrary.setting.TextSetting;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class Cmd {
    private final ByteArrayOutputStream cmds = new ByteArrayOutputStream();
    private String charsetName = "GBK";

    public void append(byte[] data) {
        cmds.write(data, 0, data.length);
    }

    public byte[] getHeaderCmd() {
        return new byte[]{0x1b, 0x40};
    }

    public byte[] getLFCRCmd() {
        return new byte[]{0x0d, 0x0a};
    }

    public byte[] getTextCmd(TextSetting setting, String text) throws UnsupportedEncodingException {
        return text.getBytes(charsetName);
    }

    public byte[] getAppendCmds() {
        return cmds.toByteArray();
    }

    public void setChartsetName(String charsetName) {
        this.charsetName = charsetName;
    }
}
