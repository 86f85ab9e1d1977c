package com.torderel.cashbox.sdk.service;

import com.torderel.cashbox.sdk.service.TORDERELResultInterface;

/**
 * The payment plug-in app's PayService, which Cashbox binds.
 */
interface TORDERELInterface {
    int getSdkVersionCode();

    String getSdkVersionName();

    void registCallback(TORDERELResultInterface callback);

    void release();
}
