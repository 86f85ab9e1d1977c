/*
 * Wraps the signature Bitmap so it can cross the binder. CREATOR builds an instance through the
 * private constructor, which delegates to readFromParcel, the mirror of writeToParcel.
 * CashboxProxyTest reads a 64-pixel-wide signature from it after a signed trade.
 */
package com.torderel.cashbox.minisdk.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 签名图片: the customer's signature that ITradeCallback.onTradeSuccessWithSign hands over.
 */
public class ParcelableBitmap implements Parcelable {

    /**
     * May be null; writeParcelable records a null marker for it.
     */
    private Bitmap bitmap;

    public ParcelableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private ParcelableBitmap(Parcel source) {
        readFromParcel(source);
    }

    /**
     * 返回签名图片
     * @return
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bitmap, flags);
    }

    /**
     * Public so an existing instance can be refilled from a Parcel; it replaces the field and must
     * read exactly what writeToParcel wrote.
     */
    public void readFromParcel(Parcel parcel) {
        bitmap = parcel.readParcelable(Bitmap.class.getClassLoader());
    }

    public static final Creator<ParcelableBitmap> CREATOR = new Creator<ParcelableBitmap>() {

        @Override
        public ParcelableBitmap createFromParcel(Parcel source) {
            return new ParcelableBitmap(source);
        }

        @Override
        public ParcelableBitmap[] newArray(int size) {
            return new ParcelableBitmap[size];
        }
    };
}
