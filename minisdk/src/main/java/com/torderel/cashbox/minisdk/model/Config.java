package com.torderel.cashbox.minisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Can travel either as a Parcelable between processes or through Java serialization, so both paths
 * need to be kept in mind when adding a field.
 */
public class Config implements Parcelable,Serializable {

    /**
     * Changing this value makes Config objects serialized earlier fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 是否需要签名
     */
    private boolean showSignature;

    /**
     * 是否自动打印
     */
    private boolean autoPrint;

    /**
     * 智能终端对应的code
     */
    private String appCode;

    /**
     * 集成商的用户ID
     */
    private String partnerUserId;

    /**
     * 商户号的ID
     */
    private String iboxMchtNo;

    /**
     * 集成商的ID
     */
    private String partnerId;

    /**
     * 打印机需要显示的信息
     */
    private PrintPreference mPrintPreference;

    public static Config config;

    /**
     * @param appCode
     */
    public Config(String appCode) {
        // Leaves the print preference null. Parcelling still works because writeParcelable records
        // a null marker and readParcelable returns null for it.
        this(appCode, null);
    }

    public Config(String appCode, PrintPreference printPreference) {
        setAppCode(appCode);
        setPrintPreference(printPreference);
    }

    private Config(Parcel source) {
        readFromParcel(source);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is sent as a single byte, 1 for true and 0 for false. Reading treats any
        // non-zero byte as true.
        dest.writeByte((byte) (showSignature ? 1 : 0));
        dest.writeByte((byte) (autoPrint ? 1 : 0));
        dest.writeString(this.appCode);
        dest.writeString(this.partnerUserId);
        dest.writeString(this.iboxMchtNo);
        dest.writeString(this.partnerId);
        dest.writeParcelable(this.mPrintPreference, flags);
    }

    /**
     * Reads in exactly the order writeToParcel writes: the showSignature and autoPrint flag bytes,
     * appCode, partnerUserId, iboxMchtNo, partnerId, then the print preference. Any mismatch shifts
     * every later value.
     */
    public void readFromParcel(Parcel parcel){
        this.showSignature = parcel.readByte() != 0;
        this.autoPrint = parcel.readByte() != 0;
        this.appCode = parcel.readString();
        this.partnerUserId = parcel.readString();
        this.iboxMchtNo = parcel.readString();
        this.partnerId = parcel.readString();
        // Uses PrintPreference's own class loader so the nested object can still be rebuilt when
        // the default loader does not know SDK classes.
        this.mPrintPreference = parcel.readParcelable(PrintPreference.class.getClassLoader());
    }

    /**
     * 设置智能终端对应的code
     * @param appCode
     */
    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    /**
     * 返回智能终端对应的code
     * @return
     */
    public String getAppCode() {
        return appCode;
    }

    /**
     * 是否自动打印
     * @return true为自动打印，false手动打印
     */
    public boolean isAutoPrint() {
        return this.autoPrint;
    }

    /**
     * 参数与 setShowSignature(true)一起使用，当setAutoPrint(true)，setShowSignature(true)时，POS机打印机自动打印签名
     * @param autoPrint
     */
    public void setAutoPrint(boolean autoPrint) {
        this.autoPrint = autoPrint;
    }

    /**
     * 返回集成商的用户ID
     * @return
     */
    public String getPartnerUserId() {
        return partnerUserId;
    }

    /**
     * 设置集成商的用户ID
     * @param partnerUserId
     */
    public void setPartnerUserId(String partnerUserId) {
        this.partnerUserId = partnerUserId;
    }

    /**
     * 返回集成商的ID
     * @return
     */
    public String getPartnerId() {
        return partnerId;
    }

    /**
     * 设置集成商的ID
     * @param partnerId
     */
    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    /**
     * 返回商户号的id
     * @return
     */
    public String getIboxMchtNo() {
        return iboxMchtNo;
    }

    /**
     * 设置商户号的ID
     * @param iboxMchtNo
     */
    public void setIboxMchtNo(String iboxMchtNo) {
        this.iboxMchtNo = iboxMchtNo;
    }

    /**
     * 是否需要显示签名信息
     * @return true需要，false不需要
     */
    public boolean isShowSignature() {
        return showSignature;
    }

    /**
     * 与{ @link #setAutoPrint(boolean autoPrint)}共同使用，
     * 当setAutoPrint(true)时，POS机打印机是否自动打印电子签名，参数为false时，无电子签名
     * @param showSignature
     */
    public void setShowSignature(boolean showSignature) {
        this.showSignature = showSignature;
    }

    /**
     * 获取打印机显示信息
     * @return
     */
    public PrintPreference getPrintPreference() {
        return mPrintPreference;
    }

    /**
     * 设置打印机需要显示的信息
     * @param printPreference
     */
    public void setPrintPreference(PrintPreference printPreference) {
        mPrintPreference = printPreference;
    }

    /**
     * Android rebuilds Config from a Parcel through this field, so it must stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<Config> CREATOR = new
            Creator<Config>() {

                @Override
                public Config createFromParcel(Parcel source) {
                    return new Config(source);
                }

                @Override
                public Config[] newArray(int size) {
                    return new Config[size];
                }
            };
}
