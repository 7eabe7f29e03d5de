/* Stand-in for the cn.zenvavan POS SDK, a device SDK that cannot be had here: the tab UI front end. */
package cn.zenvavan.pos.sdk;

import android.content.Context;
import java.util.List;

public interface TabUIManager {
    List<String> getAppCustomSet();
    boolean setAppCustomSet(String value);
    boolean removeAppCustomSet(String value);

    void destory();
}
