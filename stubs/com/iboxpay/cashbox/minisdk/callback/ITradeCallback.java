/* Stand-in for the iBoxPay cashbox SDK (a payment terminal), which cannot be had here: the trade callback. */
package com.iboxpay.cashbox.minisdk.callback;

import com.iboxpay.cashbox.minisdk.model.ErrorMsg;
import com.iboxpay.cashbox.minisdk.model.ParcelableBitmap;
import com.iboxpay.cashbox.minisdk.model.ParcelableMap;

public interface ITradeCallback {
    void onTradeSuccess(ParcelableMap map);

    void onTradeSuccessWithSign(ParcelableMap map, ParcelableBitmap sign);

    void onTradeFail(ErrorMsg msg);
}
