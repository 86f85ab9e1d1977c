package com.torderel.cashbox.sdk.launcher;

/**
 * Trading and auth entry points. Results arrive asynchronously through the callbacks. Cashbox
 * rejects a negative orderAmount, an empty outTradeNo, and an empty cbTradeNo when tradeType is 3.
 */
public interface ICashboxApi {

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
    void startTrading(String appCode, String apiKey, String outTradeNo, String cbTradeNo, long orderAmount, int tradeType, TradingStateCallback tradingCallback);

    /**
     * 启动网关交易流程
     *
     * @param apiKey           网关交易使用的apiKey
     * @param outTradeNo       商户平台产生的订单号
     * @param cbTradeNo        网关交易返回的 tradeNo，tradeType 为 3 时必传
     * @param orderAmount      订单金额，不能为负数
     * @param tradeType        交易类型
     * @param payType          交易支付方式
     * @param tradingCallback  交易结果回调
     */
    void startTrading(String appCode, String apiKey, String outTradeNo, String cbTradeNo, long orderAmount, int tradeType, int payType, TradingStateCallback tradingCallback);

    /**
     * 启动网关交易流程
     *
     * @param apiKey           网关交易使用的apiKey
     * @param outTradeNo       商户平台产生的订单号
     * @param cbTradeNo        网关交易返回的 tradeNo，tradeType 为 3 时必传
     * @param orderAmount      订单金额，不能为负数
     * @param tradeType        交易类型
     * @param payType          交易支付方式
     * @param tradingCallback  交易结果回调
     */
    void startTrading(String appCode, String apiKey, String merchantName, String outTradeNo, String cbTradeNo, long orderAmount, int tradeType, int payType, TradingStateCallback tradingCallback);

    /**
     * 启动auth认证流程
     *
     * @param apiKey  网关交易使用的apiKey
     * @param authCallback 结果回调
     */
    void authWithAPIKey(String apiKey, AuthCallback authCallback);
}
