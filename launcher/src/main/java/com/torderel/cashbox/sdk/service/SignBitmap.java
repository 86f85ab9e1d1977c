/*
 * Carries one Bitmap through a Parcel. writeToParcel writes it with writeParcelable, and the
 * private constructor, reached through CREATOR, reads it back with Bitmap's class loader. Writer
 * and reader must keep the same order and count, since the Parcel holds nothing else.
 */
package com.torderel.cashbox.sdk.service;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signature image that the payment plug-in hands back with a trade's result.
 */
public class SignBitmap implements Parcelable {

    private Bitmap bitmap;

    public SignBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private SignBitmap(Parcel source) {
        bitmap = source.readParcelable(Bitmap.class.getClassLoader());
    }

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

    public static final Creator<SignBitmap> CREATOR = new Creator<SignBitmap>() {

        @Override
        public SignBitmap createFromParcel(Parcel source) {
            return new SignBitmap(source);
        }

        @Override
        public SignBitmap[] newArray(int size) {
            return new SignBitmap[size];
        }
    };
}
