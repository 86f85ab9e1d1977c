package com.torderel.cashbox.minisdk;

/**
 * cashbox sdk所有实现类.
 * 
 * com.torderel.cashbox.minisdk.CashboxManager:业务调用管理类 提供交易,auth等api接口
 * 
 * com.torderel.cashbox.minisdk.CashboxProxy
 * ：Cashbox SDK代理实现类（提供{@link CashboxProxy#getInstance(android.content.Context)}方法获取实例
 * 
 * com.torderel.cashbox.minisdk.CashboxServiceFactory：用于构造
 * MobileCashboxService或者IntegratedCashboxService
 * 
 * com.torderel.cashbox.minisdk.ICashboxService：CashboxManager管理类抽象
 * 
 * com.torderel.cashbox.minisdk.IntegratedCashboxService：一体机CashboxManager管理类
 * 
 * com.torderel.cashbox.minisdk.MobileCashboxService：手机版CashboxManager管理类实现
 * com.torderel.cashbox.minisdk.ICashbox：业务接口定义类
 * 
 */
public final class R {

}
