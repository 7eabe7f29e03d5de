/* Stand-in for the iBoxPay cashbox SDK (a payment terminal), which cannot be had here: no cashbox is attached here, so sign-in and every trade fail. */
package com.iboxpay.cashbox.minisdk;

import android.content.Context;

import com.iboxpay.cashbox.minisdk.callback.IAuthCallback;
import com.iboxpay.cashbox.minisdk.callback.ITradeCallback;
import com.iboxpay.cashbox.minisdk.exception.ConfigErrorException;
import com.iboxpay.cashbox.minisdk.model.Config;
import com.iboxpay.cashbox.minisdk.model.ErrorMsg;
import com.iboxpay.cashbox.minisdk.model.ParcelableMap;
import com.iboxpay.cashbox.minisdk.model.TradingNo;

public class CashboxProxy {
    private static final CashboxProxy INSTANCE = new CashboxProxy();

    public static CashboxProxy getInstance(Context context) {
        return INSTANCE;
    }

    public void initAppInfo(Config config, IAuthCallback callback) throws ConfigErrorException {
        if (config == null) {
            throw new ConfigErrorException("config is null");
        }
        callback.onAuthFail(ErrorMsg.NO_CASHBOX);
    }

    public void cancelTrading(String amount, String transactionId, String sign, SignType signType,
            TradingNo tradingNo, ParcelableMap extras, ITradeCallback callback) {
        callback.onTradeFail(ErrorMsg.NO_CASHBOX);
    }
}
