package com.torderel.cashbox.sdk.launcher;

import android.os.Parcelable;

import com.torderel.cashbox.minisdk.model.ErrorMsg;

import org.json.JSONObject;

/**
 * Negative codes and 1003 come from local checks. 0, 1001 and 1002 come from the plug-in's result.
 */
public interface TradingStateCallback {

    /**
     * 支付成功 :0 参数列表:paySuccess = true
     */
    int STATUS_PAY_SUCCESS = 0;

    /**
     * 支付状态结果返回 plug extra message 为空
     */
    int STATUS_EMPTY_RESULT = -1;

    /**
     * 支付状态结果返回 plug extra message 不是 json可以解析的
     */
    int STATUS_PAY_MESSAGE_IS_NOT_JSON =-2;

    /**
     * 交易插件未安装
     */
    int STATUS_PLUG_NOT_INSTALL =-3;

    /**
     * 支付失败 :1001 参数列表:paySuccess = false
     */
    int STATUS_PAY_FAILED = 1001;

    /**
     * 支付异常 :1002 结果中没有 paySuccess
     */
    int STATUS_PAY_EXCEPTION = 1002;

    /**
     * 交易参数异常
     */
    int STATUS_PAY_FAILED_ARG_IS_NOT_VALID = 1003;

    /**
     * data is the parsed plug-in result or null. Cashbox passes null as bitmap in every call.
     */
    void onTradingCallback(int status,JSONObject data,Parcelable bitmap,ErrorMsg error);
}
