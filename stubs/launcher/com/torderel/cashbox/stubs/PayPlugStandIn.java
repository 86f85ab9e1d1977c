/*
 * Imitates the payment plug-in's PayService binder and its login screen, answering auth and trade
 * Intents from the Intent's extras alone through the registered result callback.
 */
package com.torderel.cashbox.stubs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;

import com.torderel.cashbox.sdk.service.SignBitmap;
import com.torderel.cashbox.sdk.service.TORDERELInterface;
import com.torderel.cashbox.sdk.service.TORDERELResultInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in, not the real thing: the payment plug-in app com.torderel.cashbox.sdk. It is the binder of its
 * PayService (TORDERELInterface), and {@link #onLoginIntent} does what its login screen does with the trade or
 * auth request that Cashbox starts (action com.torderel.cashbox.sdk.login): it answers from the Intent's extras
 * through the result callback that Cashbox registered. It keeps the numbers of the trades it took, which a
 * tradeType 3 trade refers to.
 */
public class PayPlugStandIn extends TORDERELInterface.Stub {

    /** The plug-in's versionCode: the lowest that Cashbox accepts. */
    public static final int VERSION_CODE = 3;

    private TORDERELResultInterface resultCallback;
    private final Set<String> tradeNos = new HashSet<>();

    /**
     * The caller gets a proxy, as from another app's service, so every call into it crosses as a Parcel.
     */
    @Override
    public IInterface queryLocalInterface(String descriptor) {
        // Unlike a generated AIDL Stub, which returns itself for its own descriptor, this always
        // returns null, so asInterface wraps it in a Proxy.
        return null;
    }

    @Override
    public int getSdkVersionCode() {
        return VERSION_CODE;
    }

    @Override
    public String getSdkVersionName() {
        return VERSION_CODE + ".0";
    }

    @Override
    public void registCallback(TORDERELResultInterface callback) {
        resultCallback = callback;
    }

    @Override
    public void release() {
        resultCallback = null;
    }

    /** The callback that results go to; null before registCallback and after release. */
    public TORDERELResultInterface getResultCallback() {
        return resultCallback;
    }

    /**
     * The login screen, started with this Intent: the user logs in and pays (method_name "trade") or the API key
     * is checked (method_name "auth"). The result goes to the registered callback as JSON.
     */
    public void onLoginIntent(Intent intent) throws RemoteException, JSONException {
        String apiKey = intent.getStringExtra("apiKey");
        JSONObject result = new JSONObject();
        if ("auth".equals(intent.getStringExtra("method_name"))) {
            boolean known = !TextUtils.isEmpty(apiKey);
            result.put("status", known ? 0 : 1);
            result.put("token", known ? UUID.randomUUID().toString() : "");
            result.put("errorCode", known ? "" : "AUTH-1");
            result.put("errorMsg", known ? "" : "apiKey is empty");
            resultCallback.authResultCallback(result.toString());
            return;
        }
        int tradeType = intent.getIntExtra("tradeType", 0);
        String tradeNo = tradeType == 3 ? intent.getStringExtra("tradeNo") : "T" + (tradeNos.size() + 1);
        String error = TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(intent.getStringExtra("appCode"))
                ? "apiKey and appCode are needed"
                : tradeType == 3 && !tradeNos.contains(tradeNo) ? "no trade " + tradeNo : null;
        result.put("paySuccess", error == null);
        result.put("outTradeNo", intent.getStringExtra("outTradeNo"));
        result.put("tradeNo", tradeNo);
        result.put("orderAmount", intent.getLongExtra("orderAmount", 0));
        result.put("payType", intent.getIntExtra("payType", 0));
        result.put("tradeType", tradeType);
        if (error != null) {
            result.put("errorCode", "PAY-1");
            result.put("errorMsg", error);
        } else if (tradeType != 3) {
            tradeNos.add(tradeNo);
        }
        if (tradeType == 3) {
            // The customer signs on the plug-in's screen.
            SignBitmap signature = error == null ? new SignBitmap(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888)) : null;
            resultCallback.retResultCallback(result.toString(), signature);
        } else {
            resultCallback.payResultCallback(result.toString());
        }
    }
}
