package com.torderel.cashbox.minisdk.callback;

import com.torderel.cashbox.minisdk.model.ErrorMsg;
import com.torderel.cashbox.minisdk.model.ParcelableBitmap;
import com.torderel.cashbox.minisdk.model.ParcelableMap;

/**
 * Trade result, handed from the cashbox service back to CashboxManager (see ITradeCallback).
 */
interface TradeCallback {
    void onTradeSuccess(in ParcelableMap callbackMap);

    void onTradeSuccessWithSign(in ParcelableMap callbackMap, in ParcelableBitmap signBitmap);

    void onTradeFail(in ErrorMsg msg);
}
