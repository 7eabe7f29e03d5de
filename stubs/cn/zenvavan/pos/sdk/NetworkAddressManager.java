/* Stand-in for the cn.zenvavan POS SDK, a device SDK that cannot be had here: the network address front end. */
package cn.zenvavan.pos.sdk;

import android.content.Context;
import java.util.List;

public interface NetworkAddressManager {
    void getNetworkAddress(NetworkCallback callback);
    void initNetworkAddress(NetworkCallback callback);

    void destory();

    interface NetworkCallback {
        void onSuccess();

        void onFailed();
    }
}
