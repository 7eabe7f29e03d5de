/* Stand-in for the old WeChat SDK's app interface (a payment and sign-in service that can't be had here). */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Hands a request to WeChat; here no WeChat is installed, so nothing is sent. */
    boolean sendReq(BaseReq req);
}
