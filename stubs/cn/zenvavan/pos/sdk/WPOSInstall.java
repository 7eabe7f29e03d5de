/* Stand-in for the cn.zenvavan POS SDK, a device SDK that cannot be had here: the silent installer front end. */
package cn.zenvavan.pos.sdk;

import android.content.Context;
import java.util.List;

public interface WPOSInstall {
    int installSilentAsync(Context context, String filePath, String pmParams);
    void setFeature(String feature);
    String getFeature();

    void destory();
}
