package com.torderel.cashbox.minisdk;

import android.os.RemoteException;

import com.torderel.cashbox.minisdk.callback.IAuthCallback;
import com.torderel.cashbox.minisdk.callback.IFetchCardInfoCallback;
import com.torderel.cashbox.minisdk.callback.ITradeCallback;
import com.torderel.cashbox.minisdk.exception.ConfigErrorException;
import com.torderel.cashbox.minisdk.model.Config;
import com.torderel.cashbox.minisdk.model.ParcelableMap;
import com.torderel.cashbox.minisdk.model.TradingNo;

/**
 * cashbox sdk主要业务支持 包括（识别码验证，交易接口）.
 */
public interface ICashbox {

    /**
     * 检测是否包含cashbox sdk中是否合法.
     *
     * @param config
     * @throws ConfigErrorException
     */
    void initAppInfo(Config config) throws ConfigErrorException;

    /**
     * 初始化并且识别码验证由authCallback返回.
     *
     * @param config       配置参数
     * @param authCallback 授权回调
     * @throws ConfigErrorException
     */
    void initAppInfo(Config config, IAuthCallback authCallback) throws ConfigErrorException;

    /**
     * 验证cashbox识别码，结果由authCallback返回.
     *
     * @param authCallback 回调接口
     * @throws ConfigErrorException
     */
    void authCashbox(IAuthCallback authCallback) throws ConfigErrorException;

    /**
     * 发起一笔交易，结果由tradeCallback返回.
     *
     * @param payType         支付类型
     * @param totalFee        总金额
     * @param outTradeNo      外部交易单号
     * @param transactionId   服务交易号
     * @param signType        签名类型
     * @param sign            签名
     * @param additionalParam 附加参数
     * @param tradeCallback   交易回调
     * @throws ConfigErrorException
     */
    void startTrading(PayType payType, String totalFee, String outTradeNo, String transactionId, SignType signType,
            String sign, ParcelableMap additionalParam, ITradeCallback tradeCallback) throws ConfigErrorException;

    /**
     * 撤销交易.
     *
     * @param totalFee        总金额
     * @param transactionId   服务交易号
     * @param sign            签名
     * @param signType        签名类型
     * @param tradingNo       交易单号
     * @param additionalParam 附加参数
     * @param tradeCallback   交易回调
     * @throws ConfigErrorException
     */

    void cancelTrading(String totalFee, String transactionId, String sign, SignType signType, TradingNo tradingNo,
            ParcelableMap additionalParam, ITradeCallback tradeCallback) throws ConfigErrorException;

    /**
     * 通过服务交易号查看交易详情.
     *
     * @param transactionId   服务交易号
     * @param additionalParam 附加参数
     * @throws ConfigErrorException
     */

    void showTradeDetail(String transactionId, String outTradeNo, String cbTradeNo, SignType signType, String sign,
            ParcelableMap additionalParam) throws ConfigErrorException;

    /**
     * 读取磁条卡卡号.
     *
     * @param callback 回调接口
     * @throws RemoteException
     */
    void fetchCardInfo(final IFetchCardInfoCallback callback) throws RemoteException;

    /**
     * 读取M1卡磁道信息.
     *
     * @param m1SectionNum         M1 扇区序号
     * @param serialNum            待读卡序列号
     * @param sectionPasswordType  密码类型
     * @param sectionPassword      密码
     * @param fetchCardInfoCallback 回调接口
     * @throws RemoteException
     */
    void fetchM1CardInfo(int m1SectionNum, String serialNum, int sectionPasswordType, String sectionPassword,
            final IFetchCardInfoCallback fetchCardInfoCallback) throws RemoteException;

    /**
     * 机子重启.
     *
     * @throws RemoteException
     */
    void rebootPos() throws RemoteException;

    /**
     * 关机.
     *
     * @throws RemoteException
     */
    void shutdown() throws RemoteException;

}
