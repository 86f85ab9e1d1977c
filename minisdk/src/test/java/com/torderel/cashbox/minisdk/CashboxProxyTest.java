/*
 * Robolectric tests of CashboxProxy against CashboxPlugStandIn, which setUp maps to the plug-in
 * service component before every test. connect() runs the asynchronous getInstance to completion
 * by idling the main looper, then takes the proxy from Heard. Most tests then call initAppInfo
 * with the shared Config, because without an accepted Config every call throws
 * ConfigErrorException. Heard turns each callback into a short string in last, such as trade fail
 * plus the error code, so one assertEquals checks both which callback ran and its code.
 */
package com.torderel.cashbox.minisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;

import com.torderel.cashbox.minisdk.callback.GetCashboxProxyCallback;
import com.torderel.cashbox.minisdk.callback.IAuthCallback;
import com.torderel.cashbox.minisdk.callback.IFetchCardInfoCallback;
import com.torderel.cashbox.minisdk.callback.ITradeCallback;
import com.torderel.cashbox.minisdk.exception.ConfigErrorException;
import com.torderel.cashbox.minisdk.model.Config;
import com.torderel.cashbox.minisdk.model.ErrorMsg;
import com.torderel.cashbox.minisdk.model.ParcelableBitmap;
import com.torderel.cashbox.minisdk.model.ParcelableMap;
import com.torderel.cashbox.minisdk.model.TradingNo;
import com.torderel.cashbox.stubs.CashboxPlugStandIn;
import com.torderel.cashbox.stubs.IntegratedDeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The minisdk jobs (M1 to M12) as an app calls them through CashboxProxy, over the cashbox service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CashboxProxyTest {

    private static final ComponentName PLUG = new ComponentName("com.torderel.cashbox.sdk.plug",
            "com.torderel.cashbox.sdk.plug.app.MobileCashboxManagerService");

    private Application app;
    private CashboxPlugStandIn plug;
    private final Heard heard = new Heard();
    private Config config;
    private CashboxProxy proxy;
    /** Makes the dying stand-in's binder throw as a dead process's does. */
    private boolean serviceDied;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        plug = new CashboxPlugStandIn();
        shadowOf(app).setComponentNameAndServiceForBindService(PLUG, plug);
        config = new Config("APP");
        config.setPartnerUserId("user");
        // m4 shows that activating with a callback fails with CODE_DEVICE_AUTH_HAVENT_BIND once
        // the merchant number is removed.
        config.setIboxMchtNo("mcht");
    }

    @After
    public void tearDown() {
        if (proxy != null) {
            // destory unbinds and, as m12 shows, makes the next getInstance connect anew, so each
            // test starts with its own binding.
            proxy.destory();
        }
    }

    private CashboxProxy connect() {
        CashboxProxy.getInstance(app, heard);
        shadowOf(Looper.getMainLooper()).idle();
        // Stays null if the bind failed, since only getCashboxProxySuccess sets heard.proxy.
        proxy = heard.proxy;
        return proxy;
    }

    private void pay(String totalFee) throws ConfigErrorException {
        // Always names OUT-1 and TX-1, the records that the cancel and detail tests later refer
        // to.
        proxy.startTrading(PayType.BANK_CARD, totalFee, "OUT-1", "TX-1", SignType.MD5, "sign", null, heard);
    }

    private void configureAndPay() throws ConfigErrorException {
        connect().initAppInfo(config);
        pay("1250");
    }

    @Test
    public void m1_bindsThePlugInServiceOnAPhone() {
        assertNotNull(connect());
        assertEquals("proxy", heard.last);
    }

    @Test
    public void m2_usesTheSystemServiceOnTheIntegratedDevice() throws Exception {
        // Before the override the device is an ordinary phone, and getBoxSn returns the string
        // false.
        assertFalse(CashboxProxy.isTorderelDevice());
        assertEquals("false", CashboxProxy.getBoxSn(app));
        ShadowSystemProperties.override("ro.torderel.device", "true");
        Settings.System.putString(app.getContentResolver(), "mpos_sn", "SN-42");

        // The one-argument getInstance returns the proxy directly, so no looper idling is needed.
        proxy = CashboxProxy.getInstance(new IntegratedDeviceStandIn(app, plug));

        assertTrue(CashboxProxy.isTorderelDevice());
        assertEquals("SN-42", CashboxProxy.getBoxSn(app));
        proxy.initAppInfo(config, heard);
        assertEquals("auth", heard.last);
    }

    @Test
    public void m3_acceptsAConfigWithAppCodeAndUserIdOnly() throws Exception {
        connect().initAppInfo(config);
        // A Config lacking the partner user id is rejected with a throw rather than a callback.
        assertThrows(ConfigErrorException.class, () -> proxy.initAppInfo(new Config("APP")));
    }

    @Test
    public void m4_checksTheConfigAndActivates() throws Exception {
        connect().initAppInfo(config, heard);
        assertEquals("auth", heard.last);
        config.setIboxMchtNo(null);
        // The same proxy re-checks the changed Config on each call.
        proxy.initAppInfo(config, heard);
        assertEquals("auth fail " + ErrorMsg.CODE_DEVICE_AUTH_HAVENT_BIND, heard.last);
    }

    @Test
    public void m5_activatesTheCashbox() throws Exception {
        connect().initAppInfo(config);
        proxy.authCashbox(heard);
        assertEquals("auth", heard.last);
    }

    @Test
    public void m6_takesAPayment() throws Exception {
        ParcelableMap additional = new ParcelableMap();
        additional.put(ParcelableMap.MEMO, "table 4");
        connect().initAppInfo(config);

        // The additional map's MEMO comes back in the result map. The amount, the out trade number
        // and PAY_TYPE, the string of getType (here 2), come back with it.
        proxy.startTrading(PayType.ALIPAY, "1250", "OUT-1", "TX-1", SignType.RSA, "sign", additional, heard);

        assertEquals("trade", heard.last);
        assertEquals("1250", heard.map.get(ParcelableMap.TRANS_AMOUNT));
        assertEquals("OUT-1", heard.map.get(ParcelableMap.PARTNER_TRADE_NO));
        assertEquals(String.valueOf(PayType.ALIPAY.getType()), heard.map.get(ParcelableMap.PAY_TYPE));
        assertEquals("table 4", heard.map.get(ParcelableMap.MEMO));
        // The service assigns the cashbox trade number, which m8 later uses for the detail screen.
        assertNotNull(heard.map.get(ParcelableMap.CB_TRADE_NO));
    }

    @Test
    public void m7_cancelsAPayment() throws Exception {
        configureAndPay();
        // Cancelling is reported through the same trade callback, marked by TRANS_TYPE REVOKESALE.
        proxy.cancelTrading("1250", "TX-1", "sign", SignType.MD5, new TradingNo("OUT-1"), null, heard);
        assertEquals("trade", heard.last);
        assertEquals("REVOKESALE", heard.map.get(ParcelableMap.TRANS_TYPE));
    }

    @Test
    public void m8_showsAPaymentsDetail() throws Exception {
        configureAndPay();
        String cbTradeNo = heard.map.get(ParcelableMap.CB_TRADE_NO);
        proxy.showTradeDetail("TX-1", null, cbTradeNo, SignType.MD5, "sign", null);
        assertTrue(plug.isShown(cbTradeNo));
    }

    @Test
    public void m9_readsAMagneticStripeCard() {
        // With no card presented the read fails with CODE_UNKNOW_EXCEPTION; after a stripe is
        // presented the card number itself is reported.
        connect().fetchCardInfo(heard);
        assertEquals("card fail " + ErrorMsg.CODE_UNKNOW_EXCEPTION, heard.last);
        plug.presentMagneticCard("6222020000000001");
        proxy.fetchCardInfo(heard);
        assertEquals("card 6222020000000001", heard.last);
    }

    @Test
    public void m10_readsAnM1CardSection() throws Exception {
        plug.presentM1Card("M1-SN");
        plug.putM1Section(2, "FFFFFFFFFFFF", "balance=300");
        // Reading section 2 needs the key it was stored with; a wrong key fails like a missing
        // card.
        connect().fetchM1CardInfo(2, "M1-SN", 0, "FFFFFFFFFFFF", heard);
        assertEquals("card balance=300", heard.last);
        proxy.fetchM1CardInfo(2, "M1-SN", 0, "000000000000", heard);
        assertEquals("card fail " + ErrorMsg.CODE_UNKNOW_EXCEPTION, heard.last);
    }

    @Test
    public void m11_rebootsAndShutsDownThePos() throws Exception {
        connect().rebootPos();
        proxy.shutdown();
        assertEquals(1, plug.getRebootCount());
        assertEquals(1, plug.getShutdownCount());
    }

    @Test
    public void m12_destoryReleasesTheServiceAndTheNextGetInstanceConnectsAgain() {
        CashboxProxy first = connect();
        first.destory();
        // destory leaves exactly one unbound connection behind.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // Cleared so that connect reads the proxy of the new binding, not the old one.
        heard.proxy = null;
        assertNotSame(first, connect());
        assertNotNull(proxy);
    }

    @Test
    public void aBindThatFailsIsReported() {
        // With an unbindable component, the failure arrives without idling the looper.
        shadowOf(app).declareComponentUnbindable(PLUG);
        CashboxProxy.getInstance(app, heard);
        assertEquals("proxy fail", heard.last);
    }

    @Test
    public void missingParamsThrowNullPointerException() {
        // Null arguments throw NullPointerException, as do a TradingNo holding null and empty
        // trade numbers given to showTradeDetail.
        assertThrows(NullPointerException.class, () -> CashboxProxy.getInstance(null));
        assertThrows(NullPointerException.class, () -> CashboxProxy.getInstance(app, null));
        connect();
        assertThrows(NullPointerException.class, () -> proxy.initAppInfo(null));
        assertThrows(NullPointerException.class, () -> pay(null));
        assertThrows(NullPointerException.class,
                () -> proxy.cancelTrading("1250", "TX-1", "sign", SignType.MD5, new TradingNo(null), null, heard));
        assertThrows(NullPointerException.class, () -> proxy.showTradeDetail("TX-1", "", "", SignType.MD5, "sign", null));
    }

    @Test
    public void anAppWithoutAnAcceptedConfigGetsConfigErrorException() {
        // No initAppInfo has succeeded here, so every call throws ConfigErrorException. That
        // includes initAppInfo itself with a Config that lacks the user id.
        connect();
        assertThrows(ConfigErrorException.class, () -> proxy.initAppInfo(new Config("APP"), heard));
        assertThrows(ConfigErrorException.class, () -> proxy.authCashbox(heard));
        assertThrows(ConfigErrorException.class, () -> pay("1250"));
        assertThrows(ConfigErrorException.class,
                () -> proxy.cancelTrading("1250", "TX-1", "sign", SignType.MD5, new TradingNo("OUT-1"), null, heard));
        assertThrows(ConfigErrorException.class, () -> proxy.showTradeDetail("TX-1", "OUT-1", null, SignType.MD5, "sign", null));
    }

    @Test
    public void cancelAndDetailOfNoRecordedTradeThrowIllegalArgumentException() throws Exception {
        configureAndPay();
        // OUT-2 was never paid, and 999 does not match the 1250 recorded for OUT-1, so both
        // cancels throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> proxy.cancelTrading("1250", "TX-1", "sign", SignType.MD5, new TradingNo("OUT-2"), null, heard));
        assertThrows(IllegalArgumentException.class,
                () -> proxy.cancelTrading("999", "TX-1", "sign", SignType.MD5, new TradingNo("OUT-1"), null, heard));
        assertThrows(IllegalArgumentException.class, () -> proxy.showTradeDetail("TX-1", "OUT-2", null, SignType.MD5, "sign", null));
    }

    @Test
    public void aTradeOrCancelThatTheDeadServiceCannotTakeIsReportedAsFailed() throws Exception {
        // This subclass answers normally until serviceDied is set, so configureAndPay still
        // records the Config and OUT-1 on a live service.
        CashboxPlugStandIn dying = new CashboxPlugStandIn() {
            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (serviceDied) {
                    throw new DeadObjectException();
                }
                return super.onTransact(code, data, reply, flags);
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(PLUG, dying);
        configureAndPay();
        serviceDied = true;

        // The dead binder's DeadObjectException is not thrown to the caller but reported through
        // onTradeFail with CODE_SERVICE_BIND_DISCONNECT.
        pay("1250");
        assertEquals("trade fail " + ErrorMsg.CODE_SERVICE_BIND_DISCONNECT, heard.last);
        // Cleared so the second assert proves that cancel reported on its own.
        heard.last = null;
        proxy.cancelTrading("1250", "TX-1", "sign", SignType.MD5, new TradingNo("OUT-1"), null, heard);
        assertEquals("trade fail " + ErrorMsg.CODE_SERVICE_BIND_DISCONNECT, heard.last);
    }

    @Test
    public void tradeResultsWithASignatureOrAFailureReachTheApp() throws Exception {
        config.setShowSignature(true);
        configureAndPay();
        assertEquals("trade signed", heard.last);
        assertEquals(64, heard.signature.getBitmap().getWidth());
        // A negative fee ends in onTradeFail with CODE_UNKNOW_EXCEPTION.
        pay("-5");
        assertEquals("trade fail " + ErrorMsg.CODE_UNKNOW_EXCEPTION, heard.last);
    }

    /** What the app's callbacks heard, the last of it in {@link #last}. */
    private static class Heard implements GetCashboxProxyCallback, IAuthCallback, ITradeCallback, IFetchCardInfoCallback {
        String last;
        CashboxProxy proxy;
        /**
         * map and signature keep the latest successful trade result; onTradeFail leaves them
         * untouched.
         */
        ParcelableMap map;
        ParcelableBitmap signature;

        @Override
        public void getCashboxProxySuccess(CashboxProxy cashboxProxy) {
            proxy = cashboxProxy;
            last = "proxy";
        }

        @Override
        public void getCashboxProxyFail() {
            last = "proxy fail";
        }

        @Override
        public void onAuthSuccess() {
            last = "auth";
        }

        @Override
        public void onAuthFail(ErrorMsg errorMsg) {
            last = "auth fail " + errorMsg.getErrorCode();
        }

        @Override
        public void onTradeSuccess(ParcelableMap parcelableMap) {
            map = parcelableMap;
            last = "trade";
        }

        @Override
        public void onTradeSuccessWithSign(ParcelableMap parcelableMap, ParcelableBitmap parcelableBitmap) {
            map = parcelableMap;
            signature = parcelableBitmap;
            last = "trade signed";
        }

        @Override
        public void onTradeFail(ErrorMsg errorMsg) {
            last = "trade fail " + errorMsg.getErrorCode();
        }

        @Override
        public void onFetchCardInfoSuccess(String cardInfo) {
            last = "card " + cardInfo;
        }

        @Override
        public void onFetchCardInfoFail(ErrorMsg errorMsg) {
            last = "card fail " + errorMsg.getErrorCode();
        }
    }
}
