/*
 * Backs the SDK on phones by binding to another app's service through an explicit component,
 * wrapping the returned binder in a CashboxManager and caching it. Only the callback form of
 * getCashboxManager is supported. A cached manager answers at once; otherwise a bind starts and
 * the stored callback is told when the connection arrives. One singleton holds the connection, and
 * destory drops the cache and unbinds.
 */
package com.torderel.cashbox.minisdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * 
 * 手机cashbox外设业务实现类.
 * 
 */
class MobileCashboxService implements ICashboxService {
    private static final long BIND_SERVICE_TIMEOUT = 2;
    private static final String TAG = "MobileCashboxService";
    private static volatile MobileCashboxService sInstance;
    private Context mContext;
    private CashboxConnection mCashboxConnection;
    private CashboxManager mCashboxManager;
    /**
     * The explicit component is set in the constructor, so every bind targets the same service.
     */
    private Intent serviceIntent = new Intent();

    private MobileCashboxService(Context context) {
        serviceIntent.setComponent(new ComponentName("com.torderel.cashbox.sdk.plug",
                "com.torderel.cashbox.sdk.plug.app.MobileCashboxManagerService"));
        this.mContext = context;
        mCashboxConnection = new CashboxConnection();
    }

    public static MobileCashboxService getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MobileCashboxService.class) {
                if (sInstance == null) {
                    // The context from the first call is kept; contexts passed in later calls are
                    // ignored.
                    sInstance = new MobileCashboxService(context);
                }
            }
        }
        return sInstance;

    }

    private void bindCashboxService(Context context, CashboxProxy.GetCashboxManagerCallback callback) {
        Log.e(TAG, "start binder");
        // Stored before binding because onServiceConnected may run later; a second bind replaces
        // the earlier callback.
        mCashboxConnection.setGetCashboxManagerCallback(callback);
        // Binding through the application context ties the connection to the app rather than to an
        // Activity.
        boolean bind = context.getApplicationContext().bindService(serviceIntent, mCashboxConnection, Context.BIND_AUTO_CREATE);
        Log.e(TAG, "bind = " + bind);
        if (!bind) {
            // false means the service could not be bound, so the failure is reported at once; on
            // success the result comes later through onServiceConnected.
            callback.getCashoboxManagerFail();
        }
    }

    class CashboxConnection implements ServiceConnection {

        private CashboxProxy.GetCashboxManagerCallback getCashboxManagerCallback;

        protected void setGetCashboxManagerCallback(CashboxProxy.GetCashboxManagerCallback callback) {
            this.getCashboxManagerCallback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "cashboxConnection connected");
            ICashboxManager cashboxService = ICashboxManager.Stub.asInterface(service);
            // Every new connection builds a new CashboxManager around the fresh binder.
            mCashboxManager = new CashboxManager(mContext, cashboxService);
            if (getCashboxManagerCallback != null) {
                getCashboxManagerCallback.getCashboxManagerSuccess(mCashboxManager);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "connect failed");
            // Clearing the cache makes the next getCashboxManager bind again; the stored callback
            // is not told about the disconnect.
            mCashboxManager = null;
        }

    }

    @Override
    public CashboxManager getCashboxManager() {
        throw new RuntimeException("It does not support this method");
    }

    @Override
    public void getCashboxManager(CashboxProxy.GetCashboxManagerCallback callback) {
        if (mCashboxManager != null) {
            callback.getCashboxManagerSuccess(mCashboxManager);
        } else {
            bindCashboxService(mContext, callback);
        }

    }

    @Override
    public void destory() {
        try {
            mCashboxManager = null;
            // unbindService throws IllegalArgumentException when nothing is bound, and the catch
            // absorbs it.
            mContext.getApplicationContext().unbindService(mCashboxConnection);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
