package com.torderel.cashbox.minisdk.callback;

import com.torderel.cashbox.minisdk.model.ErrorMsg;

/**
 *  获取卡信息的回调接口
 */
public interface IFetchCardInfoCallback{

    /**
     * 获取卡信息成功
     * @param cardInfo
     */
    void onFetchCardInfoSuccess(String cardInfo);

    /**
     * 获取卡信息失败
     * @param errorMsg
     */
    void onFetchCardInfoFail(ErrorMsg errorMsg);
}
