/*
 * Client side of an Android SDK that hands payment and authorization requests to a separately
 * installed plug-in app and passes its results back to caller callbacks. regist binds to the
 * plug-in's PayService; once connected, the binder interface is stored, the result stub is
 * registered with it and the connected flag is set. startTrading and authWithAPIKey check their
 * input, store the callback and start the plug-in's login activity with the request in intent
 * extras; the plug-in later answers through the stub. Pay and auth results are parsed as JSON,
 * mapped to status codes and posted to the main-thread handler. release clears callbacks and the
 * interface, and unRegist unbinds and drops the context; installApk waits for the plug-in's
 * package-added broadcast and then binds.
 */
package com.torderel.cashbox.sdk.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.torderel.cashbox.minisdk.model.ErrorMsg;
import com.torderel.cashbox.sdk.service.TORDERELInterface;
import com.torderel.cashbox.sdk.service.TORDERELResultInterface;
import com.torderel.cashbox.sdk.service.SignBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class Cashbox implements ICashboxApi {

    private static final String TAG = Cashbox.class.getSimpleName();
    /**
     * Minimum plug-in versionCode accepted by checkPlugInstall; an installed plug-in with
     * versionCode 2 is reported the same as a missing one.
     */
    private static final int LAST_VERSION_CODE = 3;

    /**
     * Shared instance created lazily by getInstance or regist; once it exists both return the same
     * object.
     */
    private static Cashbox sCashbox;

    /**
     * Set by regist and used to bind, start activities, show toasts and query packages; unRegist
     * sets it to null, so these methods need a new regist afterwards.
     */
    private Context mContext;
    /**
     * Replaced by every call to the nine-argument startTrading, even one later rejected, and
     * cleared by release.
     */
    private TradingStateCallback mTradingStateCallback;

    /**
     * Created anew by each setContext and set to null by reset; the pay and auth stubs post
     * through it so callbacks run on the main thread.
     */
    private Handler mMainLooperHandler;
    /**
     * Binder proxy set in onServiceConnected; null before binding completes and after a disconnect
     * or release.
     */
    private TORDERELInterface mTordeRelInterface;
    /**
     * Set only after the auth activity starts without an exception; cleared by release.
     */
    private AuthCallback mAuthCallback;
    private PlugInstalledReceiver mInstalledReceiver;

    /**
     * True only after the callback registration in onServiceConnected succeeds; while false,
     * startTrading only logs.
     */
    private boolean mConnected = false;

    /**
     * elapsedRealtime of the most recent startTrading launch attempt, used to throttle repeated
     * launches.
     */
    private long mLastTradingTime = 0L;

    /**
     * Registered with the plug-in in onServiceConnected; the plug-in calls it on a binder thread,
     * so the pay and auth paths post their work to the main looper.
     */
    TORDERELResultInterface.Stub mPayResultInterface = new TORDERELResultInterface.Stub() {

        @Override
        public void payResultCallback(final String resultJsonStr) throws RemoteException {
            Log.d(this.getClass().toString(), "resultStr:" + resultJsonStr);
            // With no trading callback the result is only logged and dropped.
            if (mTradingStateCallback != null) {
                mMainLooperHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // release() may have cleared the callback since this was posted.
                        if (mTradingStateCallback == null) {
                            return;
                        }
                        // A null or empty result maps to STATUS_EMPTY_RESULT (-1).
                        if (TextUtils.isEmpty(resultJsonStr)) {
                            mTradingStateCallback.onTradingCallback(TradingStateCallback.STATUS_EMPTY_RESULT,
                                    null,null, new ErrorMsg("0", "plug message is null:"+resultJsonStr));
                        } else {
                            try {
                                processPayResult(resultJsonStr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mTradingStateCallback.onTradingCallback(TradingStateCallback.STATUS_PAY_MESSAGE_IS_NOT_JSON,
                                        null,null, new ErrorMsg("0", "plug message is not json object:"+resultJsonStr));
                            }
                        }
                    }

                    // Maps the result to a status: {"paySuccess":true} gives 0 with an empty
                    // ErrorMsg; {"paySuccess":false,"errorCode":"E1"} gives 1001 with
                    // ErrorMsg("E1",""); a result with no paySuccess key gives 1002. optString
                    // yields "" for a missing key.
                    private void processPayResult(final String resultJsonStr) throws JSONException {
                        JSONObject jsonObject = new JSONObject(resultJsonStr);
                        if(jsonObject.has("paySuccess")){
                            boolean isSuccess = jsonObject.optBoolean("paySuccess");
                            if(isSuccess){
                                mTradingStateCallback.onTradingCallback(TradingStateCallback.STATUS_PAY_SUCCESS, jsonObject,null,
                                        new ErrorMsg());
                            }else{
                                ErrorMsg errorMsg = new ErrorMsg(jsonObject.optString("errorCode"), jsonObject.optString("errorMsg"));
                                mTradingStateCallback.onTradingCallback(TradingStateCallback.STATUS_PAY_FAILED, jsonObject,null, errorMsg);
                            }
                        }else{
                            ErrorMsg errorMsg = new ErrorMsg(jsonObject.optString("errorCode"), jsonObject.optString("errorMsg"));
                            mTradingStateCallback.onTradingCallback(TradingStateCallback.STATUS_PAY_EXCEPTION, jsonObject,null, errorMsg);
                        }
                    }
                });
            } else {
                Log.e(this.getClass().toString(), "trading callback is null");
            }
        }

        @Override
        public void retResultCallback(String resultJsonStr,SignBitmap signBitmap) throws RemoteException {
            // Same mapping as processPayResult, but the callback runs directly on the calling
            // binder thread rather than being posted, and the bitmap argument passed on is null,
            // not signBitmap.
            if(mTradingStateCallback != null){
                JSONObject jsonObject = null;
                try {
                    // On a parse failure the method reports -2 and returns, because everything
                    // after it needs the parsed object.
                    jsonObject = new JSONObject(resultJsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mTradingStateCallback.onTradingCallback(TradingStateCallback.STATUS_PAY_MESSAGE_IS_NOT_JSON,
                            null,null, new ErrorMsg("0", "plug message is not json object:"+resultJsonStr));
                    return;
                }
                if(jsonObject.has("paySuccess")){
                    boolean isSuccess = jsonObject.optBoolean("paySuccess");
                    if(isSuccess){
                        mTradingStateCallback.onTradingCallback(TradingStateCallback.STATUS_PAY_SUCCESS, jsonObject,null,
                                new ErrorMsg());
                    }else{
                        ErrorMsg errorMsg = new ErrorMsg(jsonObject.optString("errorCode"), jsonObject.optString("errorMsg"));
                        mTradingStateCallback.onTradingCallback(TradingStateCallback.STATUS_PAY_FAILED, jsonObject,null, errorMsg);
                    }
                }else{
                    ErrorMsg errorMsg = new ErrorMsg(jsonObject.optString("errorCode"), jsonObject.optString("errorMsg"));
                    mTradingStateCallback.onTradingCallback(TradingStateCallback.STATUS_PAY_EXCEPTION, jsonObject,null, errorMsg);
                }
            }

        }

        @Override
        public void authResultCallback(final String resultJsonStr) throws RemoteException {
            Log.d(this.getClass().toString(), "resultStr:" + resultJsonStr);
            // Auth results are posted to the main thread; with no auth callback they are dropped.
            if (mAuthCallback != null) {
                mMainLooperHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // release() may have cleared the callback since this was posted.
                        if (mAuthCallback == null) {
                            return;
                        }
                        if (TextUtils.isEmpty(resultJsonStr)) {
                            // Empty results report code 2009, the same code used for unparsable
                            // text.
                            mAuthCallback.onAuthCallback(2009, null, new ErrorMsg("0", "plug message is null:"+resultJsonStr));
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(resultJsonStr);
                                jsonObject.optInt("status");
                                ErrorMsg errorMsg = new ErrorMsg(jsonObject.optString("errorCode"), jsonObject.optString("errorMsg"));
                                // Any parsable JSON reports 2001 with its token field ("" when
                                // absent) and whatever errorCode and errorMsg it carries; the
                                // caller has to read these to tell success from failure.
                                mAuthCallback.onAuthCallback(2001, jsonObject.optString("token"), errorMsg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mAuthCallback.onAuthCallback(2009, null, new ErrorMsg("0","plug message is not json object:"+resultJsonStr));
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Explicit intent naming the plug-in's PayService, used by bindService and by stopService in
     * unRegist.
     */
    private Intent serviceIntent = new Intent();

    private Cashbox() {
        // The constructor is private, so instances come only from getInstance or regist.
        serviceIntent.setComponent(new ComponentName("com.torderel.cashbox.sdk", "com.torderel.cashbox.sdk.service.PayService"));
    }

    /**
     * get instance
     *
     * @return Cashbox
     */
    public static Cashbox getInstance() {
        // Unlike regist, this neither sets a context nor binds, so regist must run first for the
        // trading, auth and install methods to work.
        if (sCashbox == null) {
            sCashbox = new Cashbox();
        }
        return sCashbox;
    }

    /**
     * 注册 cashbox 初始化操作 bind service
     *
     * @param context
     * @return
     */
    public static Cashbox regist(Context context) {
        if (sCashbox == null) {
            sCashbox = new Cashbox();
        }
        // setContext rebinds only when the context differs; passing the same context again keeps
        // the existing binding.
        sCashbox.setContext(context);
        return sCashbox;
    }

    public String getCashBoxSn(Context context) {
        // On other models the literal string "false" is returned; on matching models the mpos_sn
        // system setting is read, which is null when the setting is absent.
        if (isS300Device()) {
            ContentResolver contentResover = context.getContentResolver();
            return Settings.System.getString(contentResover, "mpos_sn");
        }
        return "false";

    }

    private boolean isS300Device() {
        // Build.MODEL is compared case-sensitively, which is why "S300" and "s300" are listed
        // separately.
        if (Build.MODEL.equals("z501") || Build.MODEL.equals("S300") || Build.MODEL.equals("s300")) {
            return true;
        }
        return false;
    }

    /**
     * 启动网关交易流程
     *
     * @param apiKey           网关交易使用的apiKey
     * @param outTradeNo       商户平台产生的订单号
     * @param cbTradeNo        网关交易返回的 tradeNo，tradeType 为 3 时必传
     * @param orderAmount      订单金额，不能为负数
     * @param tradeType        交易类型
     * @param tradingCallback  交易结果回调
     */
    @Override
    public void startTrading(String appCode, String apiKey, String outTradeNo, String cbTradeNo, long orderAmount, int tradeType, TradingStateCallback tradingCallback) {
        // Delegates with merchantName null and payType 1.
        startTrading(appCode, apiKey, null, outTradeNo, cbTradeNo, orderAmount, tradeType, 1, tradingCallback);
    }

    /**
     * 启动网关交易流程
     *
     * @param appCode          网关交易使用的appCode
     * @param apiKey           网关交易使用的apiKey
     * @param outTradeNo       商户平台产生的订单号
     * @param cbTradeNo        网关交易返回的 tradeNo，tradeType 为 3 时必传
     * @param orderAmount      订单金额，不能为负数
     * @param tradeType        交易类型
     * @param payType          交易支付方式
     * @param tradingCallback  交易结果回调
     */
    public void startTrading(String appCode, String apiKey, String outTradeNo, String cbTradeNo, long orderAmount, int tradeType, int payType, TradingStateCallback tradingCallback) {
        // Delegates with merchantName null.
        startTrading(appCode, apiKey, null, outTradeNo, cbTradeNo, orderAmount, tradeType, payType, tradingCallback);
    }

    /**
     * 启动网关交易流程
     *
     * @param appCode          网关交易使用的appCode
     * @param apiKey           网关交易使用的apiKey
     * @param merchantName     网关交易使用的 商家名称
     * @param outTradeNo       商户平台产生的订单号
     * @param cbTradeNo        网关交易返回的 tradeNo，tradeType 为 3 时必传
     * @param orderAmount      订单金额，不能为负数
     * @param tradeType        交易类型
     * @param payType          交易支付方式
     * @param tradingCallback  交易结果回调
     */
    public void startTrading(String appCode, String apiKey, String merchantName, String outTradeNo, String cbTradeNo, long orderAmount, int tradeType, int payType, TradingStateCallback tradingCallback) {
        // Stored before any check, so even a rejected call replaces the previous callback.
        this.mTradingStateCallback = tradingCallback;
        // A negative amount only shows a toast and the callback is not called; zero passes.
        if (orderAmount < 0) {
            Toast.makeText(mContext, "金额不能为负数", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d(TAG, "startTrading 启动 Login");

        // When not connected the call only logs, so the caller gets no callback at all.
        if (!mConnected) {
            Log.e(this.getClass().toString(), "couldn't connect service");
        } else {
            if (TextUtils.isEmpty(outTradeNo)) {
                mTradingStateCallback.onTradingCallback(TradingStateCallback.STATUS_PAY_FAILED_ARG_IS_NOT_VALID,
                        null,null, new ErrorMsg("0", "trading failed, out trade no cannot be null"));
                return;
            }

            // A tradeType of 3 also needs cbTradeNo, which is sent under the extra name "tradeNo".
            if (tradeType == 3 && TextUtils.isEmpty(cbTradeNo)) {
                mTradingStateCallback.onTradingCallback(TradingStateCallback.STATUS_PAY_FAILED_ARG_IS_NOT_VALID,
                        null,null, new ErrorMsg("0", "trading failed, cbTradeNo cannot be null when tradeType is 3"));
                return;
            }
            // Implicit action limited to the plug-in's package; "method_name" tells the plug-in
            // whether this is a trade or an auth request.
            Intent intent = new Intent("com.torderel.cashbox.sdk.login");
            intent.setPackage("com.torderel.cashbox.sdk");
            intent.putExtra("appCode", appCode);
            intent.putExtra("apiKey", apiKey);
            intent.putExtra("merchantName", merchantName);
            intent.putExtra("outTradeNo", outTradeNo);
            intent.putExtra("tradeNo", cbTradeNo);
            intent.putExtra("orderAmount", orderAmount);
            intent.putExtra("tradeType", tradeType);
            intent.putExtra("payType", payType);
            intent.putExtra("method_name", "trade");
            try {
                long now = SystemClock.elapsedRealtime();
                // Throttle: with last 5000 ms and now 5800 ms the gap is 800, not over 1000, so
                // nothing starts and no callback fires; the time still moves to 5800, so taps less
                // than a second apart keep being ignored until a gap of over one second.
                if(now - mLastTradingTime > 1000){
                    mLastTradingTime = now;
                    mContext.startActivity(intent);
                }else{
                    mLastTradingTime = now;
                    Log.e(TAG, "couldn't start trading less than 1 second");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from startActivity, such as no matching activity, is reported as
                // STATUS_PLUG_NOT_INSTALL (-3).
                mTradingStateCallback.onTradingCallback(TradingStateCallback.STATUS_PLUG_NOT_INSTALL,
                        null,null, new ErrorMsg("0", "trading plug not install,please check plug install before start trading"));
            }
        }
    }

    /**
     * 启动auth认证流程
     *
     * @param apiKey       网关交易使用的apiKey
     * @param authCallback 结果回调
     */
    public void authWithAPIKey(String apiKey, AuthCallback authCallback) {
        // The plug-in must be installed at versionCode 3 or higher before the binding is even
        // checked.
        if(checkPlugInstall()){
            // Binding is asynchronous, so a call made right after regist can find the interface
            // still null and gets code 2009.
            if(mTordeRelInterface != null){
                Intent intent = new Intent("com.torderel.cashbox.sdk.login");
                intent.setPackage("com.torderel.cashbox.sdk");
                intent.putExtra("apiKey", apiKey);
                intent.putExtra("method_name", "auth");
                try {
                    mContext.startActivity(intent);
                    // Stored only after the launch succeeds, so a failed launch leaves any earlier
                    // auth callback in place; the answer arrives through authResultCallback.
                    this.mAuthCallback = authCallback;
                } catch (Exception e) {
                    e.printStackTrace();
                    authCallback.onAuthCallback(2008, null, new ErrorMsg("0", "trading plug not install,please check plug install before start trading"));
                }
            }else{
                authCallback.onAuthCallback(2009, null,new ErrorMsg("0","please check the time interval between regist and authWithAPIKey ,aidl interface is null!"));
            }
        }else{
            // 插件未安装
            authCallback.onAuthCallback(2008, null, new ErrorMsg("0", "not install plug"));
        }

    }

    public void unRegist() {
        // Needs a regist whose binding is still in place, since unbindService throws
        // IllegalArgumentException for a connection that is not bound.
        mContext.stopService(serviceIntent);
        mContext.unbindService(mConn);
        if(mInstalledReceiver != null){
            mContext.unregisterReceiver(mInstalledReceiver);
            Log.e(TAG, "unRegist  ---  mInstalledReceiver =  null ");
            mInstalledReceiver = null;
        }
        mContext = null;
    }

    /**
     * Asks the plug-in to release, then clears the handler, trading and auth callbacks and interface.
     * It does not unbind; unRegist does that.
     */
    public void release() {
        // Remote errors are caught and logged so reset always runs; mConnected and mContext are
        // left unchanged.
        if (mTordeRelInterface != null) {
            try {
                mTordeRelInterface.release();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        reset();
    }

    public boolean checkPlugInstall(){
        String packageName = "com.torderel.cashbox.sdk";
        // Uses mContext, so regist must run first; for example versionCode 3 returns true, 2
        // returns false and a missing package returns false.
        PackageManager pm = mContext.getPackageManager();
        int curVerCode = 0;
        try {
            curVerCode = pm.getPackageInfo(
                    packageName, PackageManager.GET_ACTIVITIES).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if(curVerCode >= LAST_VERSION_CODE){
            return true;
        }else{
            return false;
        }
    }

    public void installApk(){
        Log.d(this.getClass().toString(), "apk not install");
        // The receiver is registered before installation starts so the package-added broadcast can
        // bind to the new plug-in.
        registerIntentReceivers();
        InstallationHelper installationHelper = new InstallationHelper(mContext);
        installationHelper.installation();
    }

    private void setContext(Context context) {
        // Recreated on every call, which restores the handler after reset cleared it.
        mMainLooperHandler = new Handler(Looper.getMainLooper());
        if (this.mContext != context) {
            if (context != null) {
                // The binding made through the previous context is released before the new one.
                if (this.mContext != null) {
                    try {
                        // The exception is caught for the case where the connection is not bound
                        // through the previous context.
                        this.mContext.unbindService(mConn);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                this.mContext = context;
                bindService();
            } else {
                // A null context changes nothing apart from the new handler.
                Log.e(this.getClass().toString(), "please call Cashbox.getInstance().startTrading");
            }
        }
    }

    private void bindService() {
        // BIND_AUTO_CREATE creates the service when needed; the outcome arrives later in mConn,
        // not when this call returns.
        mContext.bindService(serviceIntent, mConn, Context.BIND_AUTO_CREATE);
    }

    private void reset() {
        mMainLooperHandler = null;
        mTradingStateCallback = null;
        mAuthCallback = null;
        mTordeRelInterface = null;
        Log.d(this.getClass().toString(), "reset cashbox");
    }

    private void registerIntentReceivers() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED broadcasts carry package: URIs, so without this data scheme the
        // filter would not match them.
        filter.addDataScheme("package");

        if(mInstalledReceiver != null){
            // An existing receiver is unregistered first so that at most one stays registered.
            mContext.unregisterReceiver(mInstalledReceiver);
            Log.e(TAG, "registerIntentReceivers  ---  mInstalledReceiver =  null ");
            mInstalledReceiver = null;
        }
        mInstalledReceiver = new PlugInstalledReceiver();
        mContext.registerReceiver(mInstalledReceiver, filter);
    }

    private ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(this.getClass().toString(), "connected");
            mTordeRelInterface = TORDERELInterface.Stub.asInterface(service);
            try {
                // mConnected is set only if both remote calls succeed; if one throws, the
                // interface stays set while mConnected stays false, so auth can proceed but
                // trading cannot.
                Log.d(this.getClass().toString(), "code:" + mTordeRelInterface.getSdkVersionCode() + " " + "name:" + mTordeRelInterface.getSdkVersionName());
                mTordeRelInterface.registCallback(mPayResultInterface);
                mConnected = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(this.getClass().toString(), "onServiceDisconnected");
            // Both are cleared so that startTrading and authWithAPIKey stop using the lost binder.
            mConnected = false;
            mTordeRelInterface = null;
        }
    };

    /**
     * Non-static inner class so it can rebind and clear the receiver field on the enclosing
     * Cashbox.
     */
    public class PlugInstalledReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("CashboxLog", intent.getDataString());
            // Broadcasts for other packages are ignored and the receiver stays registered until
            // the plug-in itself is added.
            if("package:com.torderel.cashbox.sdk".equals(intent.getDataString())){
                // Binds through the current mContext, then unregisters this receiver so it fires
                // only once.
                bindService();
                mContext.unregisterReceiver(mInstalledReceiver);
                Cashbox.this.mInstalledReceiver = null;
            }
        }
    }
}
