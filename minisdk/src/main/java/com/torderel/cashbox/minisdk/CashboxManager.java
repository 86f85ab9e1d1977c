/*
 * Translates the SDK's calls into calls on the ICashboxManager binder interface, and sends the
 * host app's package name with each business call. Each caller callback is wrapped in an AIDL Stub
 * that forwards every event unchanged, so the remote side can report back later. Integer result
 * codes from the service become exceptions: -1 raises ConfigErrorException, -2 raises
 * IllegalArgumentException where it is checked, and any other value passes silently. A
 * RemoteException is logged and, where a callback exists, becomes a CODE_SERVICE_BIND_DISCONNECT
 * failure. initAppInfo with auth and startTrading also tear down the CashboxProxy singleton on
 * that failure.
 */
package com.torderel.cashbox.minisdk;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.torderel.cashbox.minisdk.callback.AuthCallback;
import com.torderel.cashbox.minisdk.callback.FetchCardInfoCallback;
import com.torderel.cashbox.minisdk.callback.IAuthCallback;
import com.torderel.cashbox.minisdk.callback.IFetchCardInfoCallback;
import com.torderel.cashbox.minisdk.callback.ITradeCallback;
import com.torderel.cashbox.minisdk.callback.TradeCallback;
import com.torderel.cashbox.minisdk.exception.ConfigErrorException;
import com.torderel.cashbox.minisdk.model.Config;
import com.torderel.cashbox.minisdk.model.ErrorMsg;
import com.torderel.cashbox.minisdk.model.ParcelableBitmap;
import com.torderel.cashbox.minisdk.model.ParcelableMap;
import com.torderel.cashbox.minisdk.model.TradingNo;

/**
 * 业务调用管理类 提供交易,auth等api接口.
 * 
 */
public class CashboxManager implements ICashbox {

    /**
     * Used to read the package name and to reach the CashboxProxy singleton when a remote call
     * fails.
     */
    private Context mContext;
    /**
     * Every method below goes through this binder interface; the constructor receives it already
     * connected.
     */
    private ICashboxManager mBoxManagerService;
    /**
     * Computed once in the constructor and passed as the first argument of the config, auth and
     * trade calls, so the service can tell which app is calling.
     */
    private String mPackageName;

    /**
     * Returned by any service call when the Config (app code and user id) is rejected.
     */
    private static final int CONFIG_ERROR_CODE = -1;
    /**
     * Only cancelTrading and showTradeDetail check for this code.
     */
    private static final int ILLEGAL_PARAMS_CODE = -2;
    /**
     * Success value; the methods compare results only against -1 and -2, so a result of 0 or 7 is
     * treated the same way.
     */
    @SuppressWarnings("unused")
    private static final int CHECK_SUCCESS = 0;

    static String TAG = "CashboxManager";

    public CashboxManager(Context context, ICashboxManager boxManagerService) {
        this.mContext = context;
        this.mBoxManagerService = boxManagerService;
        // Reads the package name from the application context.
        mPackageName = mContext.getApplicationContext().getPackageName();
    }

    /**
     * 检测是否包含cashbox sdk中是否合法.
     */
    @Override
    public void initAppInfo(Config config) throws ConfigErrorException {
        // A RemoteException means the Config was not checked, so it too becomes ConfigErrorException.
        try {
            // The ConfigErrorException thrown below is not a RemoteException, so it leaves the
            // method without passing through the catch.
            int result = mBoxManagerService.initAppInfo(mPackageName, config);
            if (result == CONFIG_ERROR_CODE) {
                throw new ConfigErrorException("Config Error please check the Config of AppCode&&UserId");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new ConfigErrorException("Config not checked, the cashbox service failed: " + e);
        }

    }

    /**
     * 验证cashbox识别码API.
     */
    @Override
    public void initAppInfo(Config config, final IAuthCallback authCallback) throws ConfigErrorException {
        try {
            // A new Stub is created per call; the service keeps it and may call it after this
            // method has returned.
            int result = mBoxManagerService.initAppInfoWithAuth(mPackageName, config, new AuthCallback.Stub() {

                @Override
                public void onAuthSuccess() throws RemoteException {
                    authCallback.onAuthSuccess();
                }

                @Override
                public void onAuthFail(ErrorMsg msg) throws RemoteException {
                    authCallback.onAuthFail(msg);
                }
            });
            // The caller gets a config error as an exception here, while the auth outcome arrives
            // only through authCallback, so both paths must be handled.
            if (result == CONFIG_ERROR_CODE) {
                throw new ConfigErrorException("Config Error please check the Config of AppCode&&UserId");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            // The synchronous getInstance returns the current singleton or builds one, and destory
            // then clears it and releases the service, so the next getInstance starts over.
            CashboxProxy.getInstance(mContext).destory();
            // The caller learns of the broken connection only as an auth failure that carries the
            // exception text.
            authCallback.onAuthFail(new ErrorMsg(ErrorMsg.CODE_SERVICE_BIND_DISCONNECT, e.toString()));
        }
    }

    /**
     * 异步验证cashbox识别码API.
     */
    @Override
    public void authCashbox(final IAuthCallback authCallback) throws ConfigErrorException {
        try {
            int checkCode = mBoxManagerService.authCashbox(mPackageName, new AuthCallback.Stub() {

                @Override
                public void onAuthSuccess() throws RemoteException {
                    authCallback.onAuthSuccess();
                }

                @Override
                public void onAuthFail(ErrorMsg msg) throws RemoteException {
                    authCallback.onAuthFail(msg);
                }
            });
            if (checkCode == CONFIG_ERROR_CODE) {
                throw new ConfigErrorException("Config Error please check the Config of AppCode&&UserId");
            }
        } catch (RemoteException e) {
            // A remote failure is reported through authCallback, and the singleton is kept.
            e.printStackTrace();
            authCallback.onAuthFail(new ErrorMsg(ErrorMsg.CODE_SERVICE_BIND_DISCONNECT, e.toString()));
        }
    }

    /**
     * 发起一笔交易.
     */
    @Override
    public void
            startTrading(PayType payType, String totalFee, String outTradeNo, String transactionId, SignType signType, String sign,
                    ParcelableMap additionalMap, final ITradeCallback tradeCallback) throws ConfigErrorException {

        try {
            // payType and signType become their getType() codes here; CashboxProxy rejects null
            // values for both before it forwards the call, but a direct call with null would throw
            // NullPointerException at getType().
            int checkCode =
                    mBoxManagerService.startTrading(mPackageName, payType.getType(), totalFee, outTradeNo, transactionId,
                            signType.getType(), sign, additionalMap, new TradeCallback.Stub() {

                                @Override
                                public void onTradeSuccess(ParcelableMap callbackMap) throws RemoteException {
                                    tradeCallback.onTradeSuccess(callbackMap);
                                }

                                @Override
                                public void onTradeSuccessWithSign(ParcelableMap callbackMap, ParcelableBitmap signBitmap)
                                        throws RemoteException {
                                    tradeCallback.onTradeSuccessWithSign(callbackMap, signBitmap);
                                }

                                @Override
                                public void onTradeFail(ErrorMsg msg) throws RemoteException {
                                    tradeCallback.onTradeFail(msg);
                                }
                            });
            if (checkCode == CONFIG_ERROR_CODE) {
                throw new ConfigErrorException("Config Error please check the Config of AppCode&&UserId");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            // A remote failure drops the proxy singleton through destory(), and the trade fails.
            CashboxProxy.getInstance(mContext).destory();
            tradeCallback.onTradeFail(new ErrorMsg(ErrorMsg.CODE_SERVICE_BIND_DISCONNECT, e.toString()));
        }

    }

    @Override
    public void cancelTrading(String totalFee, String transactionId, String sign, SignType signType, TradingNo tradingNo,
            ParcelableMap additionalMap, final ITradeCallback tradeCallback) throws ConfigErrorException {
        try {
            // TradingNo is split into outTradeNo and cbTradeNo; after the proxy's check, one of
            // them may still be null as long as the other is set. Note sign comes before signType
            // here, unlike startTrading.
            int checkCode =
                    mBoxManagerService.cancelTrading(mPackageName, totalFee, tradingNo.getOutTradeNo(),
                            tradingNo.getCbTradeNo(), transactionId, sign, signType.getType(), additionalMap,
                            new TradeCallback.Stub() {

                                @Override
                                public void onTradeSuccess(ParcelableMap callbackMap) throws RemoteException {
                                    tradeCallback.onTradeSuccess(callbackMap);
                                }

                                @Override
                                public void onTradeSuccessWithSign(ParcelableMap callbackMap, ParcelableBitmap signBitmap)
                                        throws RemoteException {
                                    tradeCallback.onTradeSuccessWithSign(callbackMap, signBitmap);
                                }

                                @Override
                                public void onTradeFail(ErrorMsg msg) throws RemoteException {
                                    tradeCallback.onTradeFail(msg);
                                }
                            });
            if (checkCode == CONFIG_ERROR_CODE) {
                throw new ConfigErrorException("Config Error please check the Config of AppCode&&UserId");
            } else if (checkCode == ILLEGAL_PARAMS_CODE) {
                throw new IllegalArgumentException("please check the cancelTradingParams is right ? ");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            // Unlike startTrading, the proxy singleton is kept here; only the callback hears of
            // the failure.
            tradeCallback.onTradeFail(new ErrorMsg(ErrorMsg.CODE_SERVICE_BIND_DISCONNECT, e.toString()));
        }

    }

    @Override
    public void showTradeDetail(String transactionId, String outTradeNo, String cbTradeNo, SignType signType, String sign,
            ParcelableMap additionalMap) throws ConfigErrorException {
        try {
            // Logs the transaction id and the extra map at debug level before the call.
            Log.d(TAG, "transactionId=" + transactionId + "   additionalMap=" + additionalMap);
            // No callback is involved; the only result is the check code.
            int checkCode =
                    mBoxManagerService.showTradeDetail(mPackageName, transactionId, outTradeNo, cbTradeNo,
                            signType.getType(), sign, additionalMap);
            if (checkCode == CONFIG_ERROR_CODE) {
                throw new ConfigErrorException("Config Error please check the Config of AppCode&&UserId");
            } else if (checkCode == ILLEGAL_PARAMS_CODE) {
                throw new IllegalArgumentException("please check the cancelTradingParams is right ? ");
            }
        } catch (RemoteException e) {
            // The failure is only printed, so the caller gets no signal that the detail view was
            // not shown.
            e.printStackTrace();
        }

    }

    @Override
    public void fetchCardInfo(final IFetchCardInfoCallback callback) {
        try {
            // No package name is sent with the card read, unlike the business calls.
            mBoxManagerService.fetchCardInfo(new FetchCardInfoCallback.Stub() {

                @Override
                public void onFetchCardInfoSuccess(String cardInfo) throws RemoteException {
                    callback.onFetchCardInfoSuccess(cardInfo);
                }

                @Override
                public void onFetchCardInfoFail(ErrorMsg msg) throws RemoteException {
                    callback.onFetchCardInfoFail(msg);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            callback.onFetchCardInfoFail(new ErrorMsg(ErrorMsg.CODE_SERVICE_BIND_DISCONNECT, e.toString()));
        }
    }

    /**
     * RemoteException is declared but caught inside, so a failure reaches the caller only through
     * the callback.
     */
    @Override
    public void fetchM1CardInfo(int m1SectionNum, String serialNum, int sectionPasswordType, String sectionPassword,
            final IFetchCardInfoCallback callback) throws RemoteException {
        try {
            mBoxManagerService.fetchM1CardInfo(m1SectionNum, serialNum, sectionPasswordType, sectionPassword,
                    new FetchCardInfoCallback.Stub() {

                        @Override
                        public void onFetchCardInfoSuccess(String cardInfo) throws RemoteException {
                            callback.onFetchCardInfoSuccess(cardInfo);
                        }

                        @Override
                        public void onFetchCardInfoFail(ErrorMsg msg) throws RemoteException {
                            callback.onFetchCardInfoFail(msg);
                        }
                    });
        } catch (RemoteException e) {
            e.printStackTrace();
            callback.onFetchCardInfoFail(new ErrorMsg(ErrorMsg.CODE_SERVICE_BIND_DISCONNECT, e.toString()));
        }
    }

    @Override
    public void rebootPos() throws RemoteException {
        try {
            // Returns nothing to the caller; a remote failure is only printed.
            mBoxManagerService.rebootPos();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void shutdown() throws RemoteException {
        try {
            mBoxManagerService.shutdown();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
