/* Stand-in for the cn.zenvavan POS SDK, a device SDK that cannot be had here: its built-in lattice printer; this one accepts every job and prints nothing. */
package cn.zenvavan.pos.sdk;

public class LatticePrinter {
    public enum FontFamily { SONG }

    public enum FontSize { LARGE, MEDIUM }

    public enum FontStyle { BOLD, NORMAL }

    public void printText(String text, FontFamily family, FontSize size, FontStyle style) {
    }

    public void submitPrint() {
    }
}
