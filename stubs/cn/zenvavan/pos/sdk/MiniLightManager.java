/* Stand-in for the cn.zenvavan POS SDK, a device SDK that cannot be had here: the indicator light front end. */
package cn.zenvavan.pos.sdk;

import android.content.Context;
import java.util.List;

public interface MiniLightManager {
    void closeRedOpenWhite();
    void openRedCloseWhite();
    void openRedAndWhite();
    void closeRedAndWhite();
    int getRedStutas();
    void setRedStutas(int status);
    int getWhiteStutas();
    void setWhiteStutas(int status);

    void destory();
}
