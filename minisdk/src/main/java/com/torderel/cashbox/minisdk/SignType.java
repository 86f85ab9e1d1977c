/*
 * Two sign algorithms, each mapped to a fixed int code; the example and tests pass MD5 or RSA.
 */
package com.torderel.cashbox.minisdk;

/**
 * 签名类型: the algorithm of the request's sign. Crosses the binder as {@link #getType()}.
 */
public enum SignType {

    MD5(1),

    RSA(2);

    private final int type;

    SignType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
