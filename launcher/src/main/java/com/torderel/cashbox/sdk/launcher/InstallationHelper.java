/*
 * Holds a Context and, when installation is called, starts a view Intent for the plug-in's market
 * page. CashboxTest's l5 expects installApk to start exactly this Intent, after which a
 * package-added broadcast leads to the bind.
 */
package com.torderel.cashbox.sdk.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Sends the user to install the payment plug-in package.
 */
public class InstallationHelper {

    private static final String PLUG_PACKAGE = "com.torderel.cashbox.sdk";

    private Context mContext;

    public InstallationHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Opens the plug-in's page in the app store.
     */
    public void installation() {
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PLUG_PACKAGE)));
    }
}
