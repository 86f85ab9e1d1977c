package com.torderel.cashbox.minisdk.callback;

import com.torderel.cashbox.minisdk.CashboxProxy;

/**
 * 获取智能方案提供商的代理类
 */
public interface GetCashboxProxyCallback {

    /**
     * 获取智能方案提供商代理类成功
     * @param cashboxProxy
     */
    void getCashboxProxySuccess(CashboxProxy cashboxProxy);

    /**
     * 获取智能方案提供商代理类失败
     */
    void getCashboxProxyFail();
}
