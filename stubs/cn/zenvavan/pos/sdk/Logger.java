/* Stand-in for the cn.zenvavan POS SDK, a device SDK that cannot be had here: the logger front end. */
package cn.zenvavan.pos.sdk;

import android.content.Context;
import java.util.List;

public interface Logger {
    void v(String tag, String msg);
    void d(String tag, String msg);
    void i(String tag, String msg);
    void w(String tag, String msg);
    void e(String tag, String msg);
    List<String> queryZipLogFileNames();
    void zipLogFileAndDelOrg(String name);
    void zipLogCached();

    void destory();
}
