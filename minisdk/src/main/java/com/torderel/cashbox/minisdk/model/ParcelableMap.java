/*
 * Wraps a string-to-string HashMap so transaction results can cross Android Parcels, and the
 * public constants are the keys those results use, such as TRANS_AMOUNT for an amount in fen. The
 * map is written as an entry count followed by alternating key and value strings, and
 * readFromParcel reads back the same layout. After unparceling, the map field may be null, so put
 * and get guard against that, while getMap hands out the field as it stands.
 */
package com.torderel.cashbox.minisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 存放交易结果的map
 */
public class ParcelableMap implements Parcelable {

    /**
     * 预留字段
     */
    public static final String RESV = "resv";

    /**
     * 交易截止时间
     */
    public static final String CUT_OFF_TIME = "cutOffTime";

    /**
     * alipay交易用
     */
    public static final String ORDER_NO = "orderNo";

    /**
     * 打印的小票交易号
     */
    public static final String PRINT_ORDER_NO = "printOrder";

    /**
     * 终端生成的商户交易号
     */
    public static final String CB_TRADE_NO = "cbTradeNo";

    /**
     * 集成商传入的商户订单号
     */
    public static final String PARTNER_TRADE_NO = "outTradeNo";
    
    /**
     * 金额：单位分
     */
    public static final String TRANS_AMOUNT = "amount";

    /**
     * 交易类型，例如支付宝、微信等等
     */
    public static final String PAY_TYPE = "payType";
    
    /**
     * 储蓄卡消费的交易类型：SALE 预授权:AUTHORITY 撤销消费:REVOKESALE
     */
    public static final String TRANS_TYPE = "trans_type";

    /**
     * 支付宝扫支付宝二维码所使用的token
     */
    public static final String TRANSACTION_ID = "transactionId";

    /**
     * 商品描述
     */
    public static final String SUBJECT = "subject";

    /**
     * 集成商ID
     */
    public static final String PARTNER_ID = "partnerId";

    /**
     * 集成商用户ID
     */
    public static final String PARTNER_USERID = "partnerUserId";

    /**
     * torderel 商户号
     */
    public static final String IBOX_MCHTNO = "iboxMchtNo";

    /**
     * 是否需要设备直接打印
     */
    public static final String DIRECT_PRINTING = "isPrint";

    /**
     * 交易时间
     */
    public static final String ORDER_TIME = "orderTime";

    /**
     * 交易完成后后台发送一次http请求到集成商
     */
    public static final String CALL_BACK_URL = "callbackUrl";


    /**
     * 商户名称
     */
    public static final String MERCHANT_NAME =  "merchant_name";
    /**
     * 商户号
     */
    public static final String MERCHANT_ID = "merchant_id";
    /**
     * 终端号
     */
    public static final String TERMINAL_ID = "terminal_id";
    /**
     * 卡号
     */
    public static final String CARD_NO = "card_no";
    /**
     * 批次号
     */
    public static final String BATCH_NO = "batch_no";
    /**
     * 凭证号
     */
    public static final String VOUCHER_NO = "voucher_no";
    /**
     * 授权号
     */
    public static final String AUTH_NO = "auth_no";
    /**
     * 系统交易流水号
     */
    public static final String REFER_NO = "refer_no";
    /**
     * 交易时间
     */
    public static final String TRANSACTION_TIME = "transaction_time";

    /**
     * 签名图片
     */
    public static final String SIGNATURE_BITMAP = "signatureBitmap";

    /**
     * 纬度
     */
    public static final String LATITUDE = "latitude";

    /**
     * 经度
     */
    public static final String LONGITUDE = "longitude";
    /**
     * 来源SDK-BANK、Restful
     */
    public static final String FROM_SOURCE = "from_source";
    /**
     * 收单银行
     */
    public static final String ACQUIRER = "acquirer";
    /**
     * 发卡银行
     */
    public static final String ISSUER = "issuer";

    /**
     * 操作员号
     */
    public static final String OPERATOR_NO = "operatorNo";

    /**
     * 小票中需要备注的信息，显示在底栏
     */
    public static final String MEMO = "memo";

    /**
     * 银行代码
     */
    public static final String BANK_CODE = "bank_code";

    /**
     * Null only after readFromParcel has read a count of zero or less; the next put creates a
     * fresh HashMap.
     */
    private Map<String,String> map;

    public ParcelableMap(){
        map = new HashMap<>();
    }

    /**
     * Replaces any earlier value under the same key. Because the backing store is a HashMap, a
     * null key or value is also accepted.
     */
    public void put(String key,String value){
        if(map == null){
            map = new HashMap<>();
        }
        map.put(key, value);
    }

    /**
     * Returns null for a missing key, for a key stored with a null value, and for a null map, so
     * callers cannot tell these three cases apart.
     */
    public String get(String key){
        if(map == null){
            return null;
        }
        return map.get(key);
    }


    /**
     * Hands out the live map, so changes made through it are seen by get. It returns null when an
     * empty map was unparceled.
     */
    public Map<String, String> getMap() {
        return map;
    }


    private ParcelableMap(Parcel in){
        readFromParcel(in);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        // A null map and an empty map both write a count of zero, and both come back from
        // readFromParcel as a null map.
        if(map == null) {
            parcel.writeInt(0);
        }else {
            Set<Map.Entry<String,String>> entries = map.entrySet();
            parcel.writeInt(entries.size());
            // Entries are written in HashMap iteration order; the reader rebuilds the map by key,
            // so order does not matter. For example, {amount=100} is written as 1, "amount",
            // "100".
            for (Map.Entry<String,String> e : entries) {
                parcel.writeString(e.getKey());
                parcel.writeString(e.getValue());
            }
        }

    }

    public static final Creator<ParcelableMap> CREATOR = new Creator<ParcelableMap>() {

        @Override
        public ParcelableMap createFromParcel(Parcel source) {
            return new ParcelableMap(source);
        }

        @Override
        public ParcelableMap[] newArray(int size) {
            return new ParcelableMap[size];
        }
    };

    /**
     * Always replaces the current contents. A positive count reads that many key and value pairs,
     * while zero or a negative count leaves map null rather than empty. So an instance with no
     * entries on the sending side gives getMap a null result on the receiving side.
     */
    public void readFromParcel(Parcel parcel){
        map = new HashMap<>();
        int count = parcel.readInt();
        if(count > 0) {
            for (int i = 0; i < count; i++) {
                String key = parcel.readString();
                String value = parcel.readString();
                map.put(key, value);
            }
        }else {
            map = null;
        }
    }
}
