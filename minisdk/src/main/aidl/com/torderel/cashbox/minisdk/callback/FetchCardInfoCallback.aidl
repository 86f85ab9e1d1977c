package com.torderel.cashbox.minisdk.callback;

import com.torderel.cashbox.minisdk.model.ErrorMsg;

/**
 * Card reader result, handed from the cashbox service back to CashboxManager (see IFetchCardInfoCallback).
 */
interface FetchCardInfoCallback {
    void onFetchCardInfoSuccess(String cardInfo);

    void onFetchCardInfoFail(in ErrorMsg msg);
}
