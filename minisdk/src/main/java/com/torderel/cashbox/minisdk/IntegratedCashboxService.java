/*
 * Backs the SDK on integrated devices by fetching CashboxManager from the system service named
 * "torderel_cashbox". Only the synchronous getCashboxManager is supported, and the callback form
 * throws.
 */
package com.torderel.cashbox.minisdk;

import android.content.Context;

/**
 * 一体机外设业务实现类.
 */
class IntegratedCashboxService implements ICashboxService {

    private CashboxManager mCashboxManager;

    private Context mContext;

    public IntegratedCashboxService(Context context) {
        this.mContext = context;
    }

    /**
     * 获取一体机CashboxManager实例.
     * 
     * @return CashboxManager
     */
    @Override
    public CashboxManager getCashboxManager() {
        if (mCashboxManager == null) {
            // The result is cached after the first lookup; destory clears the cache so the next
            // call looks it up again.
            mCashboxManager = (CashboxManager) mContext.getSystemService("torderel_cashbox");
        }
        return mCashboxManager;
    }

    @Override
    public void getCashboxManager(CashboxProxy.GetCashboxManagerCallback callback) {
        throw new RuntimeException("It does not support this method");
    }

    @Override
    public void destory() {
        if (mCashboxManager != null) {
            mCashboxManager = null;
        }
    }
}
