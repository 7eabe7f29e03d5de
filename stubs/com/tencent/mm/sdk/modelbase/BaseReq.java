/* Stand-in for the old WeChat SDK's request base type (a payment and sign-in service that can't be had here). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
