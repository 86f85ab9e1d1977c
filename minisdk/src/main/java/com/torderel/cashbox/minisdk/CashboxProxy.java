/*
 * Provides a single process-wide entry point: a singleton that checks arguments and forwards each
 * call to the ICashbox supplied by the service that CashboxServiceFactory chooses. There are two
 * ways to obtain it. The synchronous getInstance asks the service for its manager at once, which
 * only IntegratedCashboxService supports; the callback form lets MobileCashboxService bind first
 * and hands back the proxy once the connection arrives. Null arguments raise NullPointerException
 * before any forwarding, and when no manager is held a call only logs an error. destory clears the
 * singleton and its service; isTorderelDevice decides which service is used.
 */
package com.torderel.cashbox.minisdk;

import android.content.ContentResolver;
import android.content.Context;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.torderel.cashbox.minisdk.callback.GetCashboxProxyCallback;
import com.torderel.cashbox.minisdk.callback.IAuthCallback;
import com.torderel.cashbox.minisdk.callback.IFetchCardInfoCallback;
import com.torderel.cashbox.minisdk.callback.ITradeCallback;
import com.torderel.cashbox.minisdk.exception.ConfigErrorException;
import com.torderel.cashbox.minisdk.model.Config;
import com.torderel.cashbox.minisdk.model.ParcelableMap;
import com.torderel.cashbox.minisdk.model.TradingNo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Cashbox SDK代理实现类，用于分发调用统一用用户封装了对于一体机和mini版两种业务实现的调用，其本身不实现逻辑处理；
 * 同时对于外部调用者提供单例实现，保证调用方使用的统一性；
 * 
 */
public class CashboxProxy implements ICashbox {
    private static final String TAG = "CashboxProxy";
    /**
     * Kept so destory can release the service connection or cache.
     */
    private ICashboxService mCashboxService;
    /**
     * May be null if the integrated system service was not found; every forwarding method then
     * only logs.
     */
    private ICashbox mCashboxManager;

    /**
     * volatile so that a thread passing the unsynchronized null check sees a fully built instance.
     */
    private static volatile CashboxProxy sInstance;

    /**
     * Used by the synchronous getInstance; on MobileCashboxService, getCashboxManager() throws
     * RuntimeException.
     */
    private CashboxProxy(Context context) {
        mCashboxService = CashboxServiceFactory.getCashboxService(context);
        mCashboxManager = mCashboxService.getCashboxManager();
    }

    /**
     * Used by the async getInstance once the mobile service has produced a connected manager.
     */
    private CashboxProxy(Context context, CashboxManager cashboxManager) {
        mCashboxService = CashboxServiceFactory.getCashboxService(context);
        mCashboxManager = cashboxManager;
    }

    /**
     * 单例构造,初始化实际的业务实现类.
     * 
     * @return 返回CashboxProxy单例实现
     */
    public static CashboxProxy getInstance(Context context) {
        // checkParams(context) is false only when context is null.
        if (!checkParams(context)) {
            throw new NullPointerException("params can't be null ,please check the params");
        }
        if (sInstance == null) {
            synchronized (CashboxProxy.class) {
                if (sInstance == null) {
                    sInstance = new CashboxProxy(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取Cashbox代理类实例，结果由callback返回.
     */
    public static void getInstance(final Context context, final GetCashboxProxyCallback callback) {
        if (!checkParams(context, callback)) {
            throw new NullPointerException("params can't be null ,please check the params");
        }
        if (sInstance == null) {
            synchronized (CashboxProxy.class) {
                if (sInstance == null) {
                    // On the mobile service, a manager that is already cached answers
                    // synchronously inside this lock; otherwise binding starts and the result
                    // arrives later on the connection's callback, outside the lock.
                    final ICashboxService cashboxService = CashboxServiceFactory.getCashboxService(context);
                    cashboxService.getCashboxManager(new GetCashboxManagerCallback() {

                        @Override
                        public void getCashboxManagerSuccess(CashboxManager cashboxManager) {
                            // Each success builds a new proxy and replaces any earlier singleton.
                            sInstance = new CashboxProxy(context, cashboxManager);
                            callback.getCashboxProxySuccess(sInstance);
                        }

                        @Override
                        public void getCashoboxManagerFail() {
                            // Keeps the singleton empty so the next getInstance tries again.
                            sInstance = null;
                            callback.getCashboxProxyFail();
                        }
                    });
                }
            }
        } else {
            // An existing singleton is handed back at once, without touching the service.
            callback.getCashboxProxySuccess(sInstance);
        }
    }

    /**
     * 检查配置参数并交由CashboxManager初始化.
     */
    @Override
    public void initAppInfo(Config config) throws ConfigErrorException {
        // Only the Config reference is checked here; its fields are judged by the service.
        if (!checkParams(config)) {
            throw new NullPointerException("params can't be null ,please check the params");
        }
        if (mCashboxManager != null) {
            mCashboxManager.initAppInfo(config);
        } else {
            Log.e(TAG, "get CashboxSevice error !!!");
        }
    }

    /**
     * 检查配置参数并交由CashboxManager初始化，验证结果由authCallback返回.
     */
    @Override
    public void initAppInfo(Config config, final IAuthCallback authCallback) throws ConfigErrorException {
        if (!checkParams(config)) {
            throw new NullPointerException("params can't be null ,please check the params");
        }
        if (mCashboxManager != null) {
            mCashboxManager.initAppInfo(config, authCallback);
        } else {
            Log.e(TAG, "get CashboxSevice error !!!");
        }
    }

    /**
     * 验证识别码，并获取结果.
     */
    @Override
    public void authCashbox(final IAuthCallback authCallback) throws ConfigErrorException {
        // authCallback is not null-checked here, unlike the arguments of the other entry points.
        if (mCashboxManager != null) {
            mCashboxManager.authCashbox(authCallback);
        } else {
            Log.e(TAG, "get CashboxSevice error !!!");
        }

    }

    /**
     * 发起一笔新交易.
     */
    @Override
    public void
            startTrading(PayType payType, String totalFee, String outTradeNo, String transactionId, SignType signType, String sign,
                    ParcelableMap additionalMap, final ITradeCallback tradeCallback) throws ConfigErrorException {
        // Only these six values are checked; additionalMap and tradeCallback may be null.
        if (!checkParams(payType, totalFee, outTradeNo, transactionId, signType, sign)) {
            throw new NullPointerException("params can't be null ,please check the params");
        }
        if (mCashboxManager != null) {
            mCashboxManager.startTrading(payType, totalFee, outTradeNo, transactionId, signType, sign, additionalMap,
                    tradeCallback);
        } else {
            Log.e(TAG, "get CashboxSevice error !!!");
        }
    }

    /**
     * 撤销交易请求 {@link TradingNo#getCbTradeNo()}和
     * {@link TradingNo#getOutTradeNo()}需要传入其中一个.
     */
    @Override
    public void cancelTrading(String totalFee, String transactionId, String sign, SignType signType, TradingNo tradingNo,
            ParcelableMap additionalMap, final ITradeCallback tradeCallback) throws ConfigErrorException {
        if (!checkParams(totalFee, transactionId, sign, signType, tradingNo)) {
            throw new NullPointerException("params can't be null ,please check the params");
        }
        // At least one trade number must be non-null; for example cbTradeNo = null with outTradeNo
        // = "" passes, because only null is rejected here.
        if (!checkParams(tradingNo.getCbTradeNo()) && !checkParams(tradingNo.getOutTradeNo())) {
            throw new NullPointerException("params can't be null ,please check the params");
        }
        if (mCashboxManager != null) {
            mCashboxManager.cancelTrading(totalFee, transactionId, sign, signType, tradingNo, additionalMap, tradeCallback);
        } else {
            Log.e(TAG, "get CashboxSevice error !!!");
        }
    }

    /**
     * 查看一笔交易详情.
     */
    @Override
    public void showTradeDetail(String transactionId, String outTradeNo, String cbTradeNo, SignType signType, String sign,
            ParcelableMap additionalMap) throws ConfigErrorException {
        if (!checkParams(transactionId, sign, signType)) {
            throw new NullPointerException("params can't be null ,please check the params");
        }
        // TextUtils.isEmpty rejects both null and "", so the example above that passes
        // cancelTrading (null and "") fails here.
        if (TextUtils.isEmpty(outTradeNo) && TextUtils.isEmpty(cbTradeNo)) {
            throw new NullPointerException("params can't be null ,please check the params");
        }

        if (mCashboxManager != null) {
            mCashboxManager.showTradeDetail(transactionId, outTradeNo, cbTradeNo, signType, sign, additionalMap);
        } else {
            Log.e(TAG, "get CashboxSevice error !!!");
        }
    }

    @Override
    public void fetchCardInfo(IFetchCardInfoCallback callback) {
        if (mCashboxManager != null) {
            // ICashbox declares RemoteException, so the catch is needed even though CashboxManager
            // already handles it itself.
            try {
                mCashboxManager.fetchCardInfo(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "fetch CardInfo error !!!");
        }
    }

    @Override
    public void fetchM1CardInfo(int m1SectionNum, String serialNum, int sectionPasswordType, String sectionPassword,
            IFetchCardInfoCallback callback) throws RemoteException {
        if (mCashboxManager != null) {
            try {
                mCashboxManager.fetchM1CardInfo(m1SectionNum, serialNum, sectionPasswordType, sectionPassword, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "fetch CardInfo error !!!");
        }
    }

    @Override
    public void rebootPos() throws RemoteException {
        if (mCashboxManager != null) {
            try {
                mCashboxManager.rebootPos();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "rebootPos error !!!");
        }
    }

    @Override
    public void shutdown() throws RemoteException {
        if (mCashboxManager != null) {
            try {
                mCashboxManager.shutdown();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "shutdown error !!!");
        }
    }

    /**
     * Stops at the first null; with no arguments it returns true, and checkParams("a", null, x)
     * returns false at the second value.
     */
    private static boolean checkParams(Object... params) {
        boolean checkResult = true;
        for (Object param : params) {
            if (param == null) {
                checkResult = false;
                break;
            }
        }
        return checkResult;
    }

    /**
     * 销毁cashboxService服务.
     */
    public void destory() {
        // Clears the singleton first, so the next getInstance builds a fresh proxy. Callers that
        // still hold this object keep its mCashboxManager.
        sInstance = null;
        mCashboxService.destory();
    }

    public static String getBoxSn(Context context) {
        // On other devices the String "false" is returned rather than null.
        if (isTorderelDevice()) {
            ContentResolver cr = context.getContentResolver();
            // Settings.System.getString returns null when the "mpos_sn" key has not been set.
            return Settings.System.getString(cr, "mpos_sn");
        }
        return "false";
    }

    /**
     * 判断是否是一体机设备.
     */
    public static boolean isTorderelDevice() {
        try {
            // SystemProperties is not in the public SDK, so it is reached through reflection.
            Class<?> c = Class.forName("android.os.SystemProperties");
            if (c == null) {
                return false;
            }
            Method getBoolean = c.getMethod("getBoolean", String.class, boolean.class);
            if (getBoolean == null) {
                return false;
            }
            // The static method is invoked with a null receiver; the property defaults to false
            // when it is absent.
            return (Boolean) getBoolean.invoke(null, "ro.torderel.device", false);

        } catch (ClassNotFoundException e) {
            // Any reflection failure is treated as not an integrated device.
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 异步获取CashboxManager的回调(MobileCashboxService使用)
    interface GetCashboxManagerCallback {
        /**
         * Called by MobileCashboxService once its binding has produced a CashboxManager.
         */
        public void getCashboxManagerSuccess(CashboxManager cashboxManager);

        /**
         * Called when bindService returns false.
         */
        public void getCashoboxManagerFail();

    }

}
