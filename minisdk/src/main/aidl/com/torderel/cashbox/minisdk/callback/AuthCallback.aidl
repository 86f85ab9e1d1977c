package com.torderel.cashbox.minisdk.callback;

import com.torderel.cashbox.minisdk.model.ErrorMsg;

/**
 * Activation result, handed from the cashbox service back to CashboxManager (see IAuthCallback).
 */
interface AuthCallback {
    void onAuthSuccess();

    void onAuthFail(in ErrorMsg msg);
}
