/* Stand-in for Decoder.BASE64Encoder, a small Base64 library class that is not served here: only the members that the app calls. Lines of 76 characters, as that encoder writes them. */
package Decoder;

import java.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] data) {
        return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(data);
    }
}
