/* Stand-in for the iBoxPay cashbox SDK (a payment terminal), which cannot be had here: the sign-in callback. */
package com.iboxpay.cashbox.minisdk.callback;

import com.iboxpay.cashbox.minisdk.model.ErrorMsg;

public interface IAuthCallback {
    void onAuthSuccess();

    void onAuthFail(ErrorMsg msg);
}
