/*
 * Fixed payment methods, each paired with the int code sent to the cashbox service; m6 expects
 * that code, stringified, in PAY_TYPE.
 */
package com.torderel.cashbox.minisdk;

/**
 * 支付类型. Crosses the binder as {@link #getType()}.
 */
public enum PayType {

    /**
     * 银行卡
     */
    BANK_CARD(1),

    /**
     * 支付宝
     */
    ALIPAY(2),

    /**
     * 微信
     */
    WECHAT(3);

    private final int type;

    PayType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
