/* Stand-in for the cn.zenvavan POS SDK, a device SDK that cannot be had here: the base of its service front ends. */
package cn.zenvavan.pos.sdk.impl;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AbstractBaseImp {
    /** True when the front end holds a service proxy. */
    public boolean canInvoke() {
        return getService() != null;
    }

    abstract String getServiceName();

    abstract void setService(IBinder obj);

    abstract IInterface getService();

    abstract void initExt();
}
