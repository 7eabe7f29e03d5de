package com.taltetro.tdhelper.print;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Turns ESC/POS command text into the bytes sent to a printer. Tokens are separated by blanks:
 * a quoted text ('...' or "...", with \n, \r, \t, \\ and \' escapes) is sent in GBK; a control
 * name (ESC, GS, LF, ...) is its control byte; a number is one byte (decimal, or hex as 0x1B).
 */
public class EscposUtil {
    private static final String[] CONTROL_NAMES = {"NUL", "SOH", "STX", "ETX", "EOT", "ENQ", "ACK",
            "BEL", "BS", "HT", "LF", "VT", "FF", "CR", "SO", "SI", "DLE", "DC1", "DC2", "DC3", "DC4",
            "NAK", "SYN", "ETB", "CAN", "EM", "SUB", "ESC", "FS", "GS", "RS", "US", "SP"};

    /**
     * @return the bytes, or null when the text holds no command
     * @throws IllegalArgumentException for an unknown token or an unclosed quote
     */
    public static byte[] convertEscposToBinary(String escpos) throws UnsupportedEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        int n = escpos.length();
        while (i < n) {
            char c = escpos.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'' || c == '"') {
                StringBuilder text = new StringBuilder();
                int j = i + 1;
                while (j < n && escpos.charAt(j) != c) {
                    char t = escpos.charAt(j);
                    if (t == '\\' && j + 1 < n) {
                        char e = escpos.charAt(++j);
                        t = e == 'n' ? '\n' : e == 'r' ? '\r' : e == 't' ? '\t' : e;
                    }
                    text.append(t);
                    j++;
                }
                if (j >= n) {
                    throw new IllegalArgumentException("unclosed quote in: " + escpos);
                }
                byte[] bytes = text.toString().getBytes("GBK");
                out.write(bytes, 0, bytes.length);
                i = j + 1;
            } else {
                int j = i;
                while (j < n && !Character.isWhitespace(escpos.charAt(j))) {
                    j++;
                }
                out.write(tokenByte(escpos.substring(i, j)));
                i = j;
            }
        }
        return out.size() == 0 ? null : out.toByteArray();
    }

    private static int tokenByte(String token) {
        for (int k = 0; k < CONTROL_NAMES.length; k++) {
            if (CONTROL_NAMES[k].equalsIgnoreCase(token)) {
                return k == 32 ? 0x20 : k;
            }
        }
        int value;
        try {
            value = token.toLowerCase().startsWith("0x") ? Integer.parseInt(token.substring(2), 16)
                    : Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("unknown ESC/POS token: " + token);
        }
        if (value < 0 || value > 255) {
            throw new IllegalArgumentException("not a byte: " + token);
        }
        return value;
    }
}
