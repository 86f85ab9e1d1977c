package com.torderel.cashbox.sdk.service;

import com.torderel.cashbox.sdk.service.SignBitmap;

/**
 * Results that the payment plug-in hands back to Cashbox, each as a JSON string.
 */
interface TORDERELResultInterface {
    void payResultCallback(String resultJsonStr);

    void retResultCallback(String resultJsonStr, in SignBitmap signBitmap);

    void authResultCallback(String resultJsonStr);
}
