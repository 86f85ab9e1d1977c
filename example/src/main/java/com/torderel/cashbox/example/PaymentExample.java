/*
 * Runs one sample payment through each SDK entry point inside Robolectric. main passes its
 * arguments to the nested JUnit class through system properties, and Payment.pay drives the
 * minisdk half and then the launcher half. In each half, the shadow Application is first told
 * which binder answers a bind. The half then makes the SDK call and idles the main looper so the
 * connection and the SDK's posted answers reach the printing callbacks. Nothing is asserted:
 * results go to standard output, and only an exception makes the run fail.
 */
package com.torderel.cashbox.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.torderel.cashbox.minisdk.CashboxProxy;
import com.torderel.cashbox.minisdk.PayType;
import com.torderel.cashbox.minisdk.SignType;
import com.torderel.cashbox.minisdk.callback.GetCashboxProxyCallback;
import com.torderel.cashbox.minisdk.callback.ITradeCallback;
import com.torderel.cashbox.minisdk.exception.ConfigErrorException;
import com.torderel.cashbox.minisdk.model.Config;
import com.torderel.cashbox.minisdk.model.ErrorMsg;
import com.torderel.cashbox.minisdk.model.ParcelableBitmap;
import com.torderel.cashbox.minisdk.model.ParcelableMap;
import com.torderel.cashbox.sdk.launcher.Cashbox;
import com.torderel.cashbox.stubs.CashboxPlugStandIn;
import com.torderel.cashbox.stubs.PayPlugStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Takes one payment through each part as an app does: minisdk's CashboxProxy and launcher's Cashbox, and
 * prints what their callbacks return. Robolectric plays Android, and the stand-ins from stubs/ play the cashbox
 * plug-in service and the payment plug-in app; the lines marked "host" are theirs.
 *
 * Arguments: the amount in fen, then the order number (empty when left out).
 */
public class PaymentExample {

    public static void main(String[] args) {
        // The payment runs in Robolectric's sandbox, which loads its own copy of this class.
        System.setProperty("example.amount", args.length > 0 ? args[0] : "");
        // A missing argument becomes an empty string, never null, so the properties read in
        // Payment are always set.
        System.setProperty("example.orderNo", args.length > 1 ? args[1] : "");
        // runClasses returns only after the test has run. A thrown exception, such as
        // NumberFormatException from parsing an empty amount, comes back as a Failure rather than
        // escaping main.
        Result result = JUnitCore.runClasses(Payment.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("example failed: " + failure.getTrace());
        }
        // Robolectric's main thread would keep the JVM up.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Payment {

        /**
         * Read when JUnit creates the instance, so main must set both properties before
         * runClasses.
         */
        private final String amount = System.getProperty("example.amount");
        private final String orderNo = System.getProperty("example.orderNo");
        private final Application app = RuntimeEnvironment.getApplication();

        @Test
        public void pay() throws Exception {
            payWithMinisdk();
            payWithLauncher();
        }

        private void payWithMinisdk() {
            // host: the cashbox plug-in app's service answers the bind.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.torderel.cashbox.sdk.plug",
                    "com.torderel.cashbox.sdk.plug.app.MobileCashboxManagerService"), new CashboxPlugStandIn());

            // getInstance only starts the bind; the idle below lets Robolectric deliver the
            // connection, after which the success or the fail callback prints.
            CashboxProxy.getInstance(app, new GetCashboxProxyCallback() {
                @Override
                public void getCashboxProxySuccess(CashboxProxy cashboxProxy) {
                    // App code plus partner user id is the smallest Config that initAppInfo
                    // accepts, as CashboxProxyTest's m3 shows.
                    Config config = new Config("APP-CODE");
                    config.setPartnerUserId("user-1");
                    try {
                        cashboxProxy.initAppInfo(config);
                        // The amount goes over as the string given, in fen. The null is the
                        // optional additional-parameter map, and the result arrives later at
                        // PrintingTradeCallback.
                        cashboxProxy.startTrading(PayType.BANK_CARD, amount, orderNo, "TX-1", SignType.MD5, "sign", null,
                                new PrintingTradeCallback());
                    } catch (ConfigErrorException e) {
                        System.out.println("minisdk: " + e.getMessage());
                    }
                }

                @Override
                public void getCashboxProxyFail() {
                    System.out.println("minisdk: could not connect to the cashbox");
                }
            });
            // host: the connection arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }

        private void payWithLauncher() throws Exception {
            // host: the payment plug-in is installed and its PayService answers the bind.
            PackageInfo plugInfo = new PackageInfo();
            // Installed at PayPlugStandIn.VERSION_CODE so the launcher's version check passes;
            // CashboxTest's l4 shows that version 2 is refused.
            plugInfo.packageName = "com.torderel.cashbox.sdk";
            plugInfo.versionCode = PayPlugStandIn.VERSION_CODE;
            shadowOf(app.getPackageManager()).installPackage(plugInfo);
            PayPlugStandIn plug = new PayPlugStandIn();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName("com.torderel.cashbox.sdk", "com.torderel.cashbox.sdk.service.PayService"), plug);

            // regist binds PayService; the two-second idle also clears the one-second gap the
            // launcher keeps between launches.
            Cashbox cashbox = Cashbox.regist(app);
            // host: the connection arrives, on a device that has been up for more than a second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Trade type 1 with no cashbox trade number; Long.parseLong throws on an empty or
            // non-numeric amount. An empty orderNo is answered at once with
            // STATUS_PAY_FAILED_ARG_IS_NOT_VALID, and a negative amount only raises a toast, so
            // neither starts a login screen.
            cashbox.startTrading("APP-CODE", "API-KEY", orderNo, null, Long.parseLong(amount), 1,
                    (status, data, bitmap, error) -> System.out.println("launcher: status " + status
                            + (data == null ? "" : ", data " + data) + describe(error)));

            // host: the plug-in's login screen takes the started Intent, and its answer is delivered.
            Intent loginScreen = shadowOf(app).getNextStartedActivity();
            // Null whenever the launcher refused the trade before starting an activity.
            if (loginScreen != null) {
                plug.onLoginIntent(loginScreen);
            }
            // Delivers to the lambda above what the plug-in posted in answer to the Intent.
            shadowOf(Looper.getMainLooper()).idle();
            // A negative amount is reported only by this toast, not by the callback.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("launcher: toast " + ShadowToast.getTextOfLatestToast());
            }
        }

        /**
         * Returns an empty suffix when the error has no code; error itself must be non-null, or
         * getErrorCode throws.
         */
        private static String describe(ErrorMsg error) {
            return error.getErrorCode() == null ? "" : ", error " + error.getErrorCode() + " " + error.getErrorMsg();
        }

        /**
         * Prints each of the three trade outcomes; the signed variant prints the map but not the
         * signature bitmap.
         */
        private static class PrintingTradeCallback implements ITradeCallback {

            @Override
            public void onTradeSuccess(ParcelableMap parcelableMap) {
                System.out.println("minisdk: trade success " + parcelableMap.getMap());
            }

            @Override
            public void onTradeSuccessWithSign(ParcelableMap parcelableMap, ParcelableBitmap parcelableBitmap) {
                System.out.println("minisdk: trade success, signed " + parcelableMap.getMap());
            }

            @Override
            public void onTradeFail(ErrorMsg errorMsg) {
                System.out.println("minisdk: trade failed" + describe(errorMsg));
            }
        }
    }
}
