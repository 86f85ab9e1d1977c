/*
 * Checked, message-only exception; CashboxProxyTest expects it from every proxy call made before a
 * Config has been accepted.
 */
package com.torderel.cashbox.minisdk.exception;

/**
 * 配置错误: the cashbox service rejected the app's Config (result code -1), for example a missing
 * AppCode or UserId, or failed before it could check it.
 */
public class ConfigErrorException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigErrorException(String message) {
        super(message);
    }
}
