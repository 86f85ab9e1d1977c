package com.torderel.cashbox.minisdk;

import com.torderel.cashbox.minisdk.callback.AuthCallback;
import com.torderel.cashbox.minisdk.callback.FetchCardInfoCallback;
import com.torderel.cashbox.minisdk.callback.TradeCallback;
import com.torderel.cashbox.minisdk.model.Config;
import com.torderel.cashbox.minisdk.model.ParcelableMap;

/**
 * The cashbox service: the plug-in app's MobileCashboxManagerService on a phone, the system service
 * "torderel_cashbox" on the integrated POS. The int results are CashboxManager's codes: -1 config error,
 * -2 illegal params, anything else accepted.
 */
interface ICashboxManager {
    int initAppInfo(String packageName, in Config config);

    int initAppInfoWithAuth(String packageName, in Config config, AuthCallback authCallback);

    int authCashbox(String packageName, AuthCallback authCallback);

    int startTrading(String packageName, int payType, String totalFee, String outTradeNo, String transactionId,
            int signType, String sign, in ParcelableMap additionalMap, TradeCallback tradeCallback);

    int cancelTrading(String packageName, String totalFee, String outTradeNo, String cbTradeNo, String transactionId,
            String sign, int signType, in ParcelableMap additionalMap, TradeCallback tradeCallback);

    int showTradeDetail(String packageName, String transactionId, String outTradeNo, String cbTradeNo, int signType,
            String sign, in ParcelableMap additionalMap);

    void fetchCardInfo(FetchCardInfoCallback callback);

    void fetchM1CardInfo(int m1SectionNum, String serialNum, int sectionPasswordType, String sectionPassword,
            FetchCardInfoCallback callback);

    void rebootPos();

    void shutdown();
}
