package com.torderel.cashbox.minisdk.callback;

import com.torderel.cashbox.minisdk.model.ErrorMsg;
import com.torderel.cashbox.minisdk.model.ParcelableBitmap;
import com.torderel.cashbox.minisdk.model.ParcelableMap;

/**
 * 交易接口回调
 */
public interface ITradeCallback {

    /**
     * 交易成功（集成厂商不需要实现该方法，在onTradeSuccessWithSign方法中实现即可）
     * @param parcelableMap map中存放的是交易的详细信息
     */
    void onTradeSuccess(ParcelableMap parcelableMap);

    /**
     * 交易成功
     * @param parcelableMap map中存放的是交易的详细信息
     * @param parcelableBitmap  签名图片
     */
    void onTradeSuccessWithSign(ParcelableMap parcelableMap,ParcelableBitmap parcelableBitmap);

    /**
     * 交易失败
     * @param errorMsg
     */
    void onTradeFail(ErrorMsg errorMsg);

}
