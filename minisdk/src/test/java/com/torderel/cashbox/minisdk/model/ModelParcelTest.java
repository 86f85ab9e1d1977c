/*
 * Round-trips each model through an Android Parcel under Robolectric and checks what comes back: a
 * Config with its nested PrintPreference, a ParcelableMap with and without entries, and an
 * ErrorMsg. The shared helper writes with flags 0, rewinds and reads back through the model's
 * CREATOR. So each test proves that writeToParcel and createFromParcel agree on the order and
 * presence of fields.
 */
package com.torderel.cashbox.minisdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The models cross the binder as Parcels: each must come back as it was written.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest {

    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // Writing leaves the position at the end of the data, so reading without rewinding to
            // 0 would find nothing to read.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // Recycling in finally returns the Parcel to the pool even when createFromParcel
            // throws.
            parcel.recycle();
        }
    }

    @Test
    public void configKeepsEveryFieldAndItsPrintPreference() {
        PrintPreference preference = new PrintPreference();
        preference.setOrderTitle("title");
        preference.setMerchantName("shop");
        preference.setOperatorNo("07");
        preference.setDisplayTordeRelSaleSlip(PrintPreference.SALESLIP_HIDE);
        Config config = new Config("APP", preference);
        config.setAutoPrint(true);
        config.setPartnerUserId("user");
        config.setIboxMchtNo("mcht");
        config.setPartnerId("partner");

        Config back = roundTrip(config, Config.CREATOR);

        assertTrue(back.isAutoPrint());
        // showSignature is never set in this test, so this checks that its default of false
        // survives the trip.
        assertEquals(false, back.isShowSignature());
        assertEquals("APP", back.getAppCode());
        assertEquals("user", back.getPartnerUserId());
        assertEquals("mcht", back.getIboxMchtNo());
        assertEquals("partner", back.getPartnerId());
        PrintPreference backPreference = back.getPrintPreference();
        assertEquals("title", backPreference.getOrderTitle());
        assertEquals("shop", backPreference.getMerchantName());
        assertEquals("07", backPreference.getOperatorNo());
        assertEquals(PrintPreference.SALESLIP_HIDE, backPreference.getDisplayTordeRelSaleSlip());
        // A Config built without a preference must come back with a null preference rather than an
        // empty PrintPreference.
        assertNull(roundTrip(new Config("APP"), Config.CREATOR).getPrintPreference());
    }

    @Test
    public void parcelableMapKeepsItsEntriesAndAnEmptyOneComesBackNull() {
        ParcelableMap map = new ParcelableMap();
        map.put(ParcelableMap.TRANS_AMOUNT, "1250");
        map.put(ParcelableMap.PARTNER_TRADE_NO, "OUT-1");

        ParcelableMap back = roundTrip(map, ParcelableMap.CREATOR);

        assertEquals(map.getMap(), back.getMap());
        ParcelableMap empty = roundTrip(new ParcelableMap(), ParcelableMap.CREATOR);
        // An empty map is read back as a null map, not an empty one, and get on it then gives null
        // instead of throwing.
        assertNull(empty.getMap());
        assertNull(empty.get(ParcelableMap.TRANS_AMOUNT));
    }

    @Test
    public void errorMsgKeepsCodeAndMessage() {
        ErrorMsg back = roundTrip(new ErrorMsg(ErrorMsg.CODE_USR_CANCELED, "cancelled"), ErrorMsg.CREATOR);

        assertEquals(ErrorMsg.CODE_USR_CANCELED, back.getErrorCode());
        assertEquals("cancelled", back.getErrorMsg());
    }
}
