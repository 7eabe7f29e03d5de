/* Stand-in for the cn.zenvavan POS SDK, a device SDK that cannot be had here: its entry point; no POS system service runs on this host. */
package cn.zenvavan.pos.sdk.impl;

import android.content.Context;

import java.util.Locale;

import cn.zenvavan.pos.sdk.LatticePrinter;
import cn.zenvavan.service.IWeiposService;

public class WeiposImpl {
    private static final WeiposImpl INSTANCE = new WeiposImpl();
    private Context context;

    public static WeiposImpl as() {
        return INSTANCE;
    }

    public static boolean isZh(Context context) {
        return Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    public boolean checkWeiposService() {
        return false;
    }

    public IWeiposService getWeiposService() {
        return null;
    }

    public Context getContext() {
        return context;
    }

    public void sendInitErr(String message) {
    }

    public void logCanNotFoundSubService(String name) {
    }

    public LatticePrinter openLatticePrinter() {
        return new LatticePrinter();
    }
}
