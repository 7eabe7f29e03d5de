/* Stand-in for the old WeChat SDK's sign-in request (a sign-in service that can't be had here). */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendAuth {
    public static class Req extends BaseReq {
        public String scope, state;
    }
}
