/* Stand-in for the cn.zenvavan POS SDK, a device SDK that cannot be had here: the installer front end. */
package cn.zenvavan.pos.sdk;

import android.content.Context;
import java.util.List;

public interface InstallManager {
    boolean downloadPackage(List<String> urls);
    boolean installPackage(String path);
    boolean unInstallPackage(String pkg);
    boolean onlydownloadPackage(List<String> urls);
    boolean installPackageForPath(String path);
    void setInstallCallback(InstallCallback callback);

    void destory();

    interface InstallCallback {
        void getInstallResult(String bizCode, int result);
    }
}
