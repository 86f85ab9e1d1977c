/*
 * Chooses the service by device type: a new IntegratedCashboxService on Torderel devices,
 * otherwise the shared MobileCashboxService singleton.
 */
package com.torderel.cashbox.minisdk;

import android.content.Context;

class CashboxServiceFactory {
    /**
     * 用于构造IntegratedCashboxService或者MobileCashboxService.
     */
    public static ICashboxService getCashboxService(Context context) {
        if(CashboxProxy.isTorderelDevice()){
            return new IntegratedCashboxService(context);
        }
        return MobileCashboxService.getInstance(context);
    }
}
