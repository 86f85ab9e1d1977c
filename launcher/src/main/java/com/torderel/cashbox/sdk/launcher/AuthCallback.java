/*
 * Single-method callback through which the launcher reports one API-key authorization, delivering
 * status, token and error together.
 */
package com.torderel.cashbox.sdk.launcher;

import com.torderel.cashbox.minisdk.model.ErrorMsg;

/**
 * Result of {@link ICashboxApi#authWithAPIKey}: status 2001 with the plug-in's token and error, 2008
 * when the plug-in is missing or too old, 2009 when it is not bound or its answer is empty or not JSON.
 */
public interface AuthCallback {

    void onAuthCallback(int status, String token, ErrorMsg error);
}
