/*
 * Carries a failure as an error code plus a readable message and sends both across Android
 * Parcels. The public constants are the code strings, grouped by their leading digit: 1xxx for
 * activation, 3xxx for service binding, 5xxx for trading, 6xxx for a user cancel, 7xxx for Alipay,
 * and 0001 for anything else. Code and message travel as two strings, code first, and the
 * constructor used by CREATOR reads them back in that order.
 */
package com.torderel.cashbox.minisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ErrorMsg implements Parcelable {
    
    //用户取消激活
    public static final String CODE_DEVICE_AUTH_CANCEL = "SDK-1001";
    //设备还未被绑定
    public static final String CODE_DEVICE_AUTH_HAVENT_BIND = "SDK-1002";
    //注册失败
    public static final String CODE_DEVICE_AUTH_REGIST_FAILED = "SDK-1003";
    //认证失败
    public static final String CODE_DEVICE_AUTH_AUTHENED_FAILED = "SDK-1004";
    //激活失败网络错误
    public static final String CODE_DEVICE_AUTH_AUTHENED_FAILED_NET_ERROR = "SDK-1005";

    //service绑定失败
    public static final String CODE_SERVICE_BIND_FAILED = "SDK-3001";
    //service连接断开
    public static final String CODE_SERVICE_BIND_DISCONNECT = "SDK-3002";

    //交易图片上传失败
    public static final String CODE_TRADEIMAGE_UPLOAD_FAILED = "SDK-5001";
    //交易失败,当前处于激活状态
    public static final String CODE_TRADING_FAILED_ALREADY_IN_AUTHING_STATE = "SDK-5007";
    //交易失败,当前处于交易状态
    public static final String CODE_TRADING_FAILED_ALREADY_IN_TRADING_STATE = "SDK-5002";
    //交易过程网络错误
    public static final String CODE_TRADE_NET_ERROR = "SDK-5003";
    //获取交易详情异常
    public static final String CODE_GET_TRANSACTION_DETAIL_EXCEPTION = "SDK-5004";
    //POS机不支持获取该笔交易
    public static final String CODE_GET_TRANSACTION_DETAIL_NOT_SUPPORT = "SDK-5005";
    //发起冲正超时，请尽快联系集成商
    public static final String CODE_REVERSAL_TIMEOUT = "SDK-5006";

    //用户手动取消交易
    public static final String CODE_USR_CANCELED = "SDK-6001";

    //alipay网络异常
    public static final String CODE_ALI_NET_ERROR = "SDK-7001";
    //alipay交易超时
    public static final String CODE_ALI_TRADE_OUTTIME = "SDK-7002";
    //alipay二维码内容为空
    public static final String CODE_ALI_QRCODE_URL_NULL = "SDK-7003";
    //alipay二维码内容错误
    public static final String CODE_ALI_QRCODE_URL_ERROR = "SDK-7004";
    //alipay已被取消
    public static final String CODE_ALI_TRADE_CANCELLED = "SDK-7005";
    //alipay取消出错
    public static final String CODE_ALI_TRADE_CANCELLED_FAIL = "SDK-7006";
    //alipay支付失败
    public static final String CODE_ALI_PAY_FAIL = "SDK-7007";
    //alipay二维码已被取消
    public static final String CODE_ALI_PAY_REMOVED = "SDK-7008";
    //alipay二维码已过期
    public static final String CODE_ALI_PAY_OVERDUE = "SDK-7009";
    //alipay支付宝已退款
    public static final String CODE_ALI_PAY_REFUNDED = "SDK-7010";


    //其他异常
    public static final String CODE_UNKNOW_EXCEPTION = "SDK-0001";
    
    /**
     * Meant to hold one of the CODE_ constants, but neither the constructor nor the setter checks
     * it, so any string or null is kept as given.
     */
    private String errorCode;
    private String errorMsg;

    /**
     * Leaves both fields null until the setters or readFromParcel fill them.
     */
    public ErrorMsg() {

    }

    public ErrorMsg(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * Used only by CREATOR, so every field comes straight from the parcel.
     */
    private ErrorMsg(Parcel source) {
        super();
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes errorCode before errorMsg; readFromParcel reads in that same order, and swapping
     * either side would swap code and message.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(errorCode);
        dest.writeString(errorMsg);
    }

    /**
     * Overwrites both fields, so it can refresh an existing instance as well as fill a new one.
     */
    public void readFromParcel(Parcel parcel) {
        this.errorCode = parcel.readString();
        this.errorMsg = parcel.readString();
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Lets Android rebuild single instances and arrays when an ErrorMsg is read back from a
     * parcel.
     */
    public static final Creator<ErrorMsg> CREATOR = new Creator<ErrorMsg>() {

        @Override
        public ErrorMsg createFromParcel(Parcel source) {
            return new ErrorMsg(source);
        }

        @Override
        public ErrorMsg[] newArray(int size) {
            return new ErrorMsg[size];
        }
    };
}
