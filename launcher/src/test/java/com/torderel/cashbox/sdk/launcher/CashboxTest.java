package com.torderel.cashbox.sdk.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;

import com.torderel.cashbox.minisdk.model.ErrorMsg;
import com.torderel.cashbox.stubs.PayPlugStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The launcher jobs (L1 to L7) as an app calls them through Cashbox, over the payment plug-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CashboxTest {

    private static final String PLUG = "com.torderel.cashbox.sdk";

    private Application app;
    private PayPlugStandIn plug;
    private Cashbox cashbox;
    /**
     * Serves as both the trade and the auth callback, so each test reads the latest result from
     * its fields.
     */
    private final Heard heard = new Heard();
    /** Cashbox outlives each test while the clock starts anew in each, so each test goes on from the last one's time. */
    private static long lastTestTime;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        installPlug(PayPlugStandIn.VERSION_CODE);
        plug = new PayPlugStandIn();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(PLUG, PLUG + ".service.PayService"), plug);
        cashbox = Cashbox.regist(app);
        // Connects, and lets the one-second launch throttle pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lastTestTime + 2000));
    }

    @After
    public void tearDown() {
        // Read after the test's own idling, so the next setUp starts beyond every launch this test
        // made.
        lastTestTime = SystemClock.elapsedRealtime();
    }

    /**
     * Installing the same package name again replaces its version code, which l4 and the auth test
     * use to downgrade to 2.
     */
    private void installPlug(int versionCode) {
        PackageInfo plugInfo = new PackageInfo();
        plugInfo.packageName = PLUG;
        plugInfo.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(plugInfo);
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void trade(String outTradeNo, String cbTradeNo, long orderAmount, int tradeType) {
        cashbox.startTrading("APP", "KEY", outTradeNo, cbTradeNo, orderAmount, tradeType, heard);
    }

    /**
     * Each call removes and returns the next started Intent, or null when none is left, so two
     * calls see two different launches.
     */
    private Intent startedLoginScreen() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The host hands the started login screen to the plug-in and runs what the answer posted. */
    private void loginScreen() throws Exception {
        plug.onLoginIntent(startedLoginScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void l1_registBindsThePayServiceAndHandsItTheResultCallback() {
        assertSame(cashbox, Cashbox.getInstance());
        // The field is package-visible; the plug-in must hold this very object.
        assertSame(cashbox.mPayResultInterface, plug.getResultCallback());
    }

    @Test
    public void l2_takesAPaymentThroughTheLoginScreenInEachForm() throws Exception {
        // The seven-argument form sends payType 1. The eight-argument form adds a payType, and the
        // nine-argument form a merchant name after the key.
        cashbox.startTrading("APP", "KEY", "OUT-1", null, 1250, 1, heard);
        Intent first = startedLoginScreen();
        assertEquals("com.torderel.cashbox.sdk.login", first.getAction());
        assertEquals(PLUG, first.getPackage());
        assertEquals("trade", first.getStringExtra("method_name"));
        assertEquals(1, first.getIntExtra("payType", 0));
        // Waiting two seconds clears the one-second launch gap; without it the next startTrading
        // starts nothing.
        idleFor(2);
        cashbox.startTrading("APP", "KEY", "OUT-2", null, 1250, 1, 2, heard);
        assertEquals(2, startedLoginScreen().getIntExtra("payType", 0));
        idleFor(2);
        cashbox.startTrading("APP", "KEY", "shop", "OUT-3", null, 1250, 1, 2, heard);
        Intent third = startedLoginScreen();
        assertEquals("shop", third.getStringExtra("merchantName"));

        plug.onLoginIntent(third);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals((Integer) TradingStateCallback.STATUS_PAY_SUCCESS, heard.status);
        assertEquals("OUT-3", heard.data.getString("outTradeNo"));
        assertEquals(1250, heard.data.getLong("orderAmount"));
    }

    @Test
    public void l3_authWithAnApiKeyGivesATokenOrAnErrorCode() throws Exception {
        cashbox.authWithAPIKey("KEY", heard);
        loginScreen();
        // A non-empty key yields status 2001 and a token.
        assertEquals((Integer) 2001, heard.authStatus);
        assertFalse(heard.token.isEmpty());
        // An empty key still reaches the plug-in, which answers with an empty token and error
        // AUTH-1.
        cashbox.authWithAPIKey("", heard);
        loginScreen();
        assertEquals("", heard.token);
        assertEquals("AUTH-1", heard.error.getErrorCode());
    }

    @Test
    public void l4_checksThePlugInIsInstalledAtVersion3OrLater() {
        // VERSION_CODE passes, version 2 is below the minimum of 3, and a removed package fails
        // too.
        assertTrue(cashbox.checkPlugInstall());
        installPlug(2);
        assertFalse(cashbox.checkPlugInstall());
        shadowOf(app.getPackageManager()).removePackage(PLUG);
        assertFalse(cashbox.checkPlugInstall());
    }

    @Test
    public void l5_installApkSendsTheUserToInstallAndBindsOnceThePackageIsAdded() {
        // installApk starts the market Intent built by InstallationHelper; startedLoginScreen here
        // just polls the next started activity.
        cashbox.installApk();
        Intent install = startedLoginScreen();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("market://details?id=" + PLUG, install.getDataString());
        // Bindings are counted before the broadcast so exactly one new bind can be asserted.
        int binds = shadowOf(app).getBoundServiceConnections().size();

        // The package-added broadcast makes Cashbox bind again and unregister the receiver it
        // waited with, as the two asserts check.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PLUG)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(binds + 1, shadowOf(app).getBoundServiceConnections().size());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED)).isEmpty());
    }

    @Test
    public void l6_releaseDropsTheCallbackAndUnRegistUnbinds() {
        // release clears the callback the plug-in holds; unRegist then unbinds exactly one
        // connection.
        cashbox.release();
        assertNull(plug.getResultCallback());
        cashbox.unRegist();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void l7_readsTheSerialOfAnS300Only() {
        // The serial setting is present, yet a model other than S300 gives the string false.
        Settings.System.putString(app.getContentResolver(), "mpos_sn", "SN-7");
        assertEquals("false", cashbox.getCashBoxSn(app));
        ShadowBuild.setModel("S300");
        assertEquals("SN-7", cashbox.getCashBoxSn(app));
    }

    @Test
    public void thePlugInsPayResultBecomesAStatus() throws Exception {
        trade("OUT-1", null, 1250, 1);
        // Paired by index with the statuses below, in order: an empty result, text that is not
        // JSON, JSON without paySuccess, paySuccess true, and paySuccess false with errorCode E1.
        String[] results = {"", "not json", "{}", "{\"paySuccess\":true}", "{\"paySuccess\":false,\"errorCode\":\"E1\"}"};
        int[] statuses = {TradingStateCallback.STATUS_EMPTY_RESULT, TradingStateCallback.STATUS_PAY_MESSAGE_IS_NOT_JSON,
                TradingStateCallback.STATUS_PAY_EXCEPTION, TradingStateCallback.STATUS_PAY_SUCCESS,
                TradingStateCallback.STATUS_PAY_FAILED};
        for (int i = 0; i < results.length; i++) {
            cashbox.mPayResultInterface.payResultCallback(results[i]);
            // Idled each round because this callback's report is delivered through the main
            // looper, unlike retResultCallback below.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(results[i], (Integer) statuses[i], heard.status);
        }
        assertEquals("E1", heard.error.getErrorCode());
    }

    @Test
    public void aTradeType3AnswersAtOnceThroughRetResultCallback() throws Exception {
        trade("OUT-1", null, 1250, 1);
        loginScreen();
        // A type-3 trade must name the cashbox trade number from the first payment; an empty one
        // is rejected.
        String tradeNo = heard.data.getString("tradeNo");
        idleFor(2);
        trade("OUT-1", tradeNo, 1250, 3);
        // No idling: retResultCallback reports on the plug-in's thread.
        plug.onLoginIntent(startedLoginScreen());
        assertEquals((Integer) TradingStateCallback.STATUS_PAY_SUCCESS, heard.status);
        assertEquals(3, heard.data.getInt("tradeType"));
        cashbox.mPayResultInterface.retResultCallback("not json", null);
        assertEquals((Integer) TradingStateCallback.STATUS_PAY_MESSAGE_IS_NOT_JSON, heard.status);
    }

    @Test
    public void badArgumentsAreRejectedBeforeTheLoginScreen() {
        trade("", null, 1250, 1);
        assertEquals((Integer) TradingStateCallback.STATUS_PAY_FAILED_ARG_IS_NOT_VALID, heard.status);
        // Reset between calls so each assert sees only the latest outcome.
        heard.status = null;
        trade("OUT-1", "", 1250, 3);
        assertEquals((Integer) TradingStateCallback.STATUS_PAY_FAILED_ARG_IS_NOT_VALID, heard.status);
        heard.status = null;
        // A negative amount is refused with a toast alone: no status and no login screen.
        trade("OUT-1", null, -1, 1);
        assertNull(heard.status);
        assertEquals("金额不能为负数", ShadowToast.getTextOfLatestToast());
        assertNull(startedLoginScreen());
    }

    @Test
    public void aTradeBeforeTheServiceConnectsIsDropped() {
        // With this flag, unRegist also fires onServiceDisconnected, leaving Cashbox without a
        // service when trade runs.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(true);
        cashbox.unRegist();
        shadowOf(Looper.getMainLooper()).idle();
        trade("OUT-1", null, 1250, 1);
        assertNull(heard.status);
        assertNull(startedLoginScreen());
    }

    @Test
    public void aSecondLaunchWithinOneSecondIsDropped() {
        trade("OUT-1", null, 1250, 1);
        // No idling between the two launches, so the second falls inside the one-second gap and
        // starts nothing.
        trade("OUT-2", null, 1250, 1);
        assertEquals("OUT-1", startedLoginScreen().getStringExtra("outTradeNo"));
        assertNull(startedLoginScreen());
    }

    @Test
    public void aLoginScreenThatCannotStartGivesStatusMinus3() {
        // Makes starting an unresolvable activity throw, which Cashbox reports as
        // STATUS_PLUG_NOT_INSTALL.
        shadowOf(app).checkActivities(true);
        trade("OUT-1", null, 1250, 1);
        assertEquals((Integer) TradingStateCallback.STATUS_PLUG_NOT_INSTALL, heard.status);
    }

    @Test
    public void authGives2008WithoutAUsablePlugInAnd2009WithoutABindingOrAnAnswer() throws Exception {
        // Version 2 is answered with 2008 at once, before any screen starts.
        installPlug(2);
        cashbox.authWithAPIKey("KEY", heard);
        assertEquals((Integer) 2008, heard.authStatus);
        installPlug(PayPlugStandIn.VERSION_CODE);
        // A login screen that cannot start also gives 2008.
        shadowOf(app).checkActivities(true);
        cashbox.authWithAPIKey("KEY", heard);
        assertEquals((Integer) 2008, heard.authStatus);
        shadowOf(app).checkActivities(false);
        cashbox.authWithAPIKey("KEY", heard);
        // An empty answer from the plug-in gives 2009 once the looper delivers it.
        cashbox.mPayResultInterface.authResultCallback("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals((Integer) 2009, heard.authStatus);
        heard.authStatus = null;
        // After release, auth reports 2009 synchronously, with no idling.
        cashbox.release();
        cashbox.authWithAPIKey("KEY", heard);
        assertEquals((Integer) 2009, heard.authStatus);
    }

    /** What the app's callbacks heard last. */
    private static class Heard implements TradingStateCallback, AuthCallback {
        Integer status;
        JSONObject data;
        Integer authStatus;
        String token;
        /**
         * Set by both callbacks, so it holds whichever of a trade or an auth reported last.
         */
        ErrorMsg error;

        @Override
        public void onTradingCallback(int status, JSONObject data, Parcelable bitmap, ErrorMsg error) {
            this.status = status;
            this.data = data;
            this.error = error;
        }

        @Override
        public void onAuthCallback(int status, String token, ErrorMsg error) {
            authStatus = status;
            this.token = token;
            this.error = error;
        }
    }
}
