/*
 * Imitates the cashbox plug-in's ICashboxManager service. initAppInfo stores a package's Config,
 * and every trade, cancel and detail call for that package then requires it. Trades are kept in
 * insertion order under generated CB numbers, which cancel and detail look up. Card reads answer
 * only from what was presented to this object, and reboot and shutdown only count their calls.
 */
package com.torderel.cashbox.stubs;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;

import com.torderel.cashbox.minisdk.ICashboxManager;
import com.torderel.cashbox.minisdk.callback.AuthCallback;
import com.torderel.cashbox.minisdk.callback.FetchCardInfoCallback;
import com.torderel.cashbox.minisdk.callback.TradeCallback;
import com.torderel.cashbox.minisdk.model.Config;
import com.torderel.cashbox.minisdk.model.ErrorMsg;
import com.torderel.cashbox.minisdk.model.ParcelableBitmap;
import com.torderel.cashbox.minisdk.model.ParcelableMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in, not the real thing: the cashbox plug-in app's service
 * (com.torderel.cashbox.sdk.plug/.app.MobileCashboxManagerService), an ICashboxManager binder, with the card
 * reader and the power switch of the POS that it drives. It answers from what it is given: it keeps each
 * package's accepted Config, the trades it took, the card presented to its reader, and how often the POS was
 * rebooted or shut down. The integrated POS serves the same binder (see IntegratedDeviceStandIn).
 */
public class CashboxPlugStandIn extends ICashboxManager.Stub {

    private static final int ACCEPTED = 0;
    private static final int CONFIG_ERROR = -1;
    private static final int ILLEGAL_PARAMS = -2;

    private final Map<String, Config> configs = new HashMap<>();
    /** Trades taken, by cbTradeNo. */
    private final Map<String, ParcelableMap> trades = new LinkedHashMap<>();
    private final Set<String> shownTrades = new HashSet<>();
    private String magneticCardNo;
    private String m1SerialNum;
    /** The presented M1 card's sections: password, then data. */
    private final Map<Integer, String[]> m1Sections = new HashMap<>();
    private int rebootCount;
    private int shutdownCount;

    /**
     * The caller gets a proxy, as from another app's service, so every call into it crosses as a Parcel. The
     * callbacks it hands results to are the caller's own Stubs, which take them directly.
     */
    @Override
    public IInterface queryLocalInterface(String descriptor) {
        // Unlike a generated AIDL Stub, which returns itself for its own descriptor, this always
        // returns null, so asInterface hands callers a Proxy and arguments are marshalled as
        // Parcels.
        return null;
    }

    /** A magnetic-stripe card is swiped through the reader. */
    public void presentMagneticCard(String cardNo) {
        magneticCardNo = cardNo;
    }

    /** An M1 card is laid on the reader; its sections are written with {@link #putM1Section}. */
    public void presentM1Card(String serialNum) {
        m1SerialNum = serialNum;
        m1Sections.clear();
    }

    public void putM1Section(int sectionNum, String password, String data) {
        m1Sections.put(sectionNum, new String[] {password, data});
    }

    /** Whether the POS showed the trade's detail screen. */
    public boolean isShown(String cbTradeNo) {
        return shownTrades.contains(cbTradeNo);
    }

    public int getRebootCount() {
        return rebootCount;
    }

    public int getShutdownCount() {
        return shutdownCount;
    }

    @Override
    public int initAppInfo(String packageName, Config config) {
        if (config == null || TextUtils.isEmpty(config.getAppCode()) || TextUtils.isEmpty(config.getPartnerUserId())) {
            return CONFIG_ERROR;
        }
        configs.put(packageName, config);
        return ACCEPTED;
    }

    @Override
    public int initAppInfoWithAuth(String packageName, Config config, AuthCallback authCallback) throws RemoteException {
        int result = initAppInfo(packageName, config);
        if (result == ACCEPTED) {
            activate(config, authCallback);
        }
        return result;
    }

    @Override
    public int authCashbox(String packageName, AuthCallback authCallback) throws RemoteException {
        Config config = configs.get(packageName);
        if (config == null) {
            return CONFIG_ERROR;
        }
        activate(config, authCallback);
        return ACCEPTED;
    }

    /** The cashbox is activated for the Config's merchant. */
    private void activate(Config config, AuthCallback authCallback) throws RemoteException {
        if (TextUtils.isEmpty(config.getIboxMchtNo())) {
            authCallback.onAuthFail(new ErrorMsg(ErrorMsg.CODE_DEVICE_AUTH_HAVENT_BIND, "no merchant is bound"));
        } else {
            authCallback.onAuthSuccess();
        }
    }

    @Override
    public int startTrading(String packageName, int payType, String totalFee, String outTradeNo, String transactionId,
            int signType, String sign, ParcelableMap additionalMap, TradeCallback tradeCallback) throws RemoteException {
        Config config = configs.get(packageName);
        if (config == null) {
            return CONFIG_ERROR;
        }
        if (totalFee == null || !totalFee.matches("0*[1-9][0-9]*")) {
            tradeCallback.onTradeFail(new ErrorMsg(ErrorMsg.CODE_UNKNOW_EXCEPTION,
                    "totalFee is not a positive number of fen: " + totalFee));
            return ACCEPTED;
        }
        ParcelableMap trade = new ParcelableMap();
        if (additionalMap != null && additionalMap.getMap() != null) {
            for (Map.Entry<String, String> entry : additionalMap.getMap().entrySet()) {
                trade.put(entry.getKey(), entry.getValue());
            }
        }
        String cbTradeNo = "CB" + (trades.size() + 1);
        trade.put(ParcelableMap.TRANS_AMOUNT, totalFee);
        trade.put(ParcelableMap.PARTNER_TRADE_NO, outTradeNo);
        trade.put(ParcelableMap.CB_TRADE_NO, cbTradeNo);
        trade.put(ParcelableMap.PAY_TYPE, String.valueOf(payType));
        trade.put(ParcelableMap.TRANSACTION_ID, transactionId);
        trade.put(ParcelableMap.TRANS_TYPE, "SALE");
        trades.put(cbTradeNo, trade);
        if (config.isShowSignature()) {
            // The customer signs on the POS's screen.
            tradeCallback.onTradeSuccessWithSign(trade, new ParcelableBitmap(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888)));
        } else {
            tradeCallback.onTradeSuccess(trade);
        }
        return ACCEPTED;
    }

    @Override
    public int cancelTrading(String packageName, String totalFee, String outTradeNo, String cbTradeNo, String transactionId,
            String sign, int signType, ParcelableMap additionalMap, TradeCallback tradeCallback) throws RemoteException {
        if (!configs.containsKey(packageName)) {
            return CONFIG_ERROR;
        }
        ParcelableMap trade = findTrade(outTradeNo, cbTradeNo);
        if (trade == null || !trade.get(ParcelableMap.TRANS_AMOUNT).equals(totalFee)) {
            return ILLEGAL_PARAMS;
        }
        trade.put(ParcelableMap.TRANS_TYPE, "REVOKESALE");
        tradeCallback.onTradeSuccess(trade);
        return ACCEPTED;
    }

    @Override
    public int showTradeDetail(String packageName, String transactionId, String outTradeNo, String cbTradeNo, int signType,
            String sign, ParcelableMap additionalMap) {
        if (!configs.containsKey(packageName)) {
            return CONFIG_ERROR;
        }
        ParcelableMap trade = findTrade(outTradeNo, cbTradeNo);
        if (trade == null) {
            return ILLEGAL_PARAMS;
        }
        shownTrades.add(trade.get(ParcelableMap.CB_TRADE_NO));
        return ACCEPTED;
    }

    /** The trade named by cbTradeNo, or else by outTradeNo; null when neither names one. */
    private ParcelableMap findTrade(String outTradeNo, String cbTradeNo) {
        if (!TextUtils.isEmpty(cbTradeNo)) {
            return trades.get(cbTradeNo);
        }
        for (ParcelableMap trade : trades.values()) {
            if (!TextUtils.isEmpty(outTradeNo) && outTradeNo.equals(trade.get(ParcelableMap.PARTNER_TRADE_NO))) {
                return trade;
            }
        }
        return null;
    }

    @Override
    public void fetchCardInfo(FetchCardInfoCallback callback) throws RemoteException {
        if (magneticCardNo == null) {
            callback.onFetchCardInfoFail(new ErrorMsg(ErrorMsg.CODE_UNKNOW_EXCEPTION, "no card was swiped"));
        } else {
            callback.onFetchCardInfoSuccess(magneticCardNo);
        }
    }

    @Override
    public void fetchM1CardInfo(int m1SectionNum, String serialNum, int sectionPasswordType, String sectionPassword,
            FetchCardInfoCallback callback) throws RemoteException {
        String[] section = serialNum != null && serialNum.equals(m1SerialNum) ? m1Sections.get(m1SectionNum) : null;
        if (section == null) {
            callback.onFetchCardInfoFail(new ErrorMsg(ErrorMsg.CODE_UNKNOW_EXCEPTION,
                    "no M1 card " + serialNum + " with section " + m1SectionNum));
        } else if (!section[0].equals(sectionPassword)) {
            callback.onFetchCardInfoFail(new ErrorMsg(ErrorMsg.CODE_UNKNOW_EXCEPTION,
                    "wrong password for section " + m1SectionNum));
        } else {
            callback.onFetchCardInfoSuccess(section[1]);
        }
    }

    @Override
    public void rebootPos() {
        rebootCount++;
    }

    @Override
    public void shutdown() {
        shutdownCount++;
    }
}
