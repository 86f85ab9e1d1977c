/*
 * Holds the receipt settings a caller can choose for printing: operator number, custom title,
 * merchant name, and whether the sale slip is shown. It carries them across Android Parcels.
 * Config keeps one of these and writes it inside its own parcel, so the order used here is also
 * part of Config's parcel layout.
 */
package com.torderel.cashbox.minisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PrintPreference implements Parcelable,Serializable {

    /**
     * 显示电子小票
     */
    public static final int SALESLIP_SHOW = 0;

    /**
     * 隐藏电子小票
     */
    public static final int SALESLIP_HIDE = 1;

    /**
     * 操作员号--展示在打印的小票上
     */
    private String operatorNo;

    /**
     * 自定义小票的标题-展示在打印的小票上
     */
    private String orderTitle;

    /**
     * 自定义小票的商户名称-展示在打印的小票上
     */
    private String merchantName;

    /*
     * 是否需要显示签购单
     */
    private int displayTordeRelSaleSlip;

    /**
     * 返回操作员号
     * @return
     */
    public String getOperatorNo() {
        return operatorNo;
    }

    /**
     * 设置操作员号
     * @param operatorNo
     */
    public void setOperatorNo(String operatorNo) {
        this.operatorNo = operatorNo;
    }

    /**
     * 返回自定义小票的标题
     * @return
     */
    public String getOrderTitle() {
        return orderTitle;
    }


    /**
     * 设置小票的标题
     * @param orderTitle
     */
    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    /**
     * 返回商户名称信息
     * @return
     */
    public String getMerchantName() {
        return merchantName;
    }

    /**
     * 设置小票中商户名称信息
     * @param merchantName
     */
    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    /**
     * 返回是否显示签购单设置
     * @return
     */
    public int getDisplayTordeRelSaleSlip() {
        return displayTordeRelSaleSlip;
    }

    /**
     * 设置签购单显示模式:
     * 0 默认值，显示签购单，打印机打印签购单以及个性化小票
     * 1 不显示签购单，打印机仅打印个性化小票
     * @param displayTordeRelSaleSlip
     */
    public void setDisplayTordeRelSaleSlip(int displayTordeRelSaleSlip) {
        // Stores any int without checking it. The only values the class names are SALESLIP_SHOW
        // (0) and SALESLIP_HIDE (1).
        this.displayTordeRelSaleSlip = displayTordeRelSaleSlip;
    }

    /**
     * Leaves all three strings null and the slip mode at the int default 0, which equals
     * SALESLIP_SHOW, so a new instance shows the slip.
     */
    public PrintPreference(){

    }

    private PrintPreference(Parcel source){
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads title, merchant name, operator number, then slip mode, which is not the order the
     * fields are declared in. It must match writeToParcel exactly, or the strings land in the
     * wrong fields.
     */
    public void readFromParcel(Parcel parcel) {
        orderTitle = parcel.readString();
        merchantName = parcel.readString();
        operatorNo = parcel.readString();
        displayTordeRelSaleSlip = parcel.readInt();
    }


    /**
     * Writes the same four values in the order readFromParcel expects; the int argument is not
     * used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(orderTitle);
        parcel.writeString(merchantName);
        parcel.writeString(operatorNo);
        parcel.writeInt(displayTordeRelSaleSlip);

    }


    public static final Creator<PrintPreference> CREATOR = new
            Creator<PrintPreference>() {
                @Override
                public PrintPreference createFromParcel(Parcel source) {
                    return new PrintPreference(source);
                }

                @Override
                public PrintPreference[] newArray(int size) {
                    return new PrintPreference[size];
                }
            };
}
