/*
 * Wraps a Context so that getSystemService("torderel_cashbox") returns a CashboxManager over the
 * given binder.
 */
package com.torderel.cashbox.stubs;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.IBinder;

import com.torderel.cashbox.minisdk.CashboxManager;
import com.torderel.cashbox.minisdk.ICashboxManager;

/**
 * Stand-in, not the real thing: the integrated POS as an app sees it, a Context whose system service
 * "torderel_cashbox" is a CashboxManager over the device's cashbox service binder, as the device's system
 * serves it. The device property ro.torderel.device and the serial setting mpos_sn are the host's part.
 */
public class IntegratedDeviceStandIn extends ContextWrapper {

    private final CashboxManager cashboxManager;

    public IntegratedDeviceStandIn(Context base, IBinder cashboxService) {
        super(base);
        cashboxManager = new CashboxManager(base, ICashboxManager.Stub.asInterface(cashboxService));
    }

    @Override
    public Object getSystemService(String name) {
        return "torderel_cashbox".equals(name) ? cashboxManager : super.getSystemService(name);
    }
}
