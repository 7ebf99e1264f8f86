/*
 * Receives fingerprint events in two groups. The first is authentication outcomes from
 * FingerprintManagerCompat: error, failure, help, or success with its result. The second is sensor
 * setup, either an init error or readiness.
 */
package com.wellelia.main.code.interfaces;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public interface IFingerprintBehavior {
    // auth events
    void onAuthenticationError(int errorCode, CharSequence errString);
    void onAuthenticationFailed();
    void onAuthenticationHelp(int helpCode, CharSequence helpString);
    void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result);
    // sensor events
    void sensorInitError();
    void sensorInitReady();
}
