package com.torderel.cashbox.minisdk;

/**
 *  Service管理接口.
 */
public interface ICashboxService {

    /**
     * 获取CashboxManager实例.
     *
     * @return CashboxManager
     */
    CashboxManager getCashboxManager();

    /**
     * 异步返回CashboxManager对象.
     */
    void getCashboxManager(CashboxProxy.GetCashboxManagerCallback callback);

    /**
     * 关闭CashboxManager实例.
     */
    void destory();

}
