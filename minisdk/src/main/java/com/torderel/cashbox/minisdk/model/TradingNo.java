/*
 * Pairs the caller's order number with an optional terminal-generated one, as a plain object that
 * is not parceled.
 */
package com.torderel.cashbox.minisdk.model;

/**
 * 商户订单号,两种获取方式
 * 一种是集成商传递过来的 {@link TradingNo(outTradeNo)}
 * 另一种是由终端生成 {@link TradingNo(outTradeNo,cbTradeNo)}
 * 集成商需要根据字段是否存在判断是不是由终端生成
 */
public class TradingNo {
  
    private String cbTradeNo;
    
    private String outTradeNo;

    /**
     * Leaves cbTradeNo null. The two-argument form takes outTradeNo first, then cbTradeNo.
     */
    public TradingNo(String outTradeNo){
        this.outTradeNo = outTradeNo;
    }

    public TradingNo(String outTradeNo, String cbTradeNo){
        this.cbTradeNo = cbTradeNo;
        this.outTradeNo = outTradeNo;
    }

    public String getCbTradeNo() {
        return cbTradeNo;
    }
    
    /**
     * 返回集成商传递的商户订单号
     * @return
     */
    public String getOutTradeNo() {
        return outTradeNo;
    }
    
}
