/*
 * Runs fingerprint authentication with a decrypting cipher from CryptoManager and relays the
 * outcome to an IFingerprintBehavior. Static checks classify the sensor as unsupported, lacking a
 * secure keyguard, lacking enrolled fingerprints, or ready. init proceeds only when the sensor is
 * ready, starts authentication through an inner callback, and reports sensorInitReady or
 * sensorInitError. The callback keeps the CancellationSignal that cancel uses and forwards each
 * system callback to the behavior, except errors raised after cancellation.
 */
package com.wellelia.main.code.utils;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.wellelia.main.MainApp;
import com.wellelia.main.code.interfaces.IFingerprintBehavior;

public final class FingerprintUtils {

    private final IFingerprintBehavior behavior;
    /**
     * Null until init starts authentication, so cancel before that does nothing.
     */
    private FingerprintCallback callback;

    public FingerprintUtils(IFingerprintBehavior behavior) {
        this.behavior = behavior;
    }

    private static boolean isHardwareDetected() {
        return FingerprintManagerCompat.from(MainApp.applicationContext).isHardwareDetected();
    }

    /**
     * 0 - not supported, 1 - keyguard not secure, 2 - no enrolled fingerprints, 3 - ready
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static int getSensorState() {

        Context context = MainApp.applicationContext;

        if (isHardwareDetected()) {

            KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
            // Keyguard security is checked before enrollment, so a device without a secure lock
            // returns 1 even when fingerprints are enrolled.
            if (!keyguardManager.isKeyguardSecure())
                return 1;

            if (!(FingerprintManagerCompat.from(context)).hasEnrolledFingerprints())
                return 2;

            return 3;
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static boolean isSensorState(int state) {

        return getSensorState() == state;
    }

    public static boolean sensorIsReady() {

        return isHardwareDetected() && isSensorState(3);
    }

    public void cancel() {

        if (callback != null)
            callback.cancelAuthentication();
    }

    public void init() {

        // Returns without calling either behavior method when the sensor is not ready.
        if (!isSensorState(3))
            return;

        // Null when key store, cipher or key setup fails, including right after an invalidated key
        // was deleted.
        FingerprintManagerCompat.CryptoObject cryptoObject = CryptoManager.getCryptoObject();

        if (cryptoObject != null) {

            // Each init replaces the callback, so cancel reaches only the most recent
            // authentication.
            callback = new FingerprintCallback();
            callback.startAuthentication(cryptoObject);

            behavior.sensorInitReady();

        } else {
            behavior.sensorInitError();
        }
    }

    private class FingerprintCallback extends FingerprintManagerCompat.AuthenticationCallback {

        private CancellationSignal cancellationSignal;

        void cancelAuthentication() {

            if (cancellationSignal != null)
                cancellationSignal.cancel();
        }

        void startAuthentication(FingerprintManagerCompat.CryptoObject cryptoObject) {

            cancellationSignal = new CancellationSignal();

            // Passes flags 0 and no custom handler.
            FingerprintManagerCompat.from(MainApp.applicationContext).authenticate(cryptoObject, 0,
                    cancellationSignal, this, null);
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {

            // Errors arriving after cancel() are dropped, so a cancel started through cancel() is
            // not reported to the behavior as an error.
            if (!cancellationSignal.isCanceled())
                behavior.onAuthenticationError(errMsgId, errString);
        }

        @Override
        public void onAuthenticationFailed() {

            behavior.onAuthenticationFailed();
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

            behavior.onAuthenticationHelp(helpMsgId, helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {

            behavior.onAuthenticationSucceeded(result);
        }
    }
}
