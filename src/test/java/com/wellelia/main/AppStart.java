/*
 * Drives the whole app inside Robolectric on a 360x640dp xxhdpi screen with native graphics, so
 * the PNGs match a real phone layout. The login screen is always captured. Only when both
 * credential properties are set does it type them in, tap enter, wait for the login activity to
 * hand off, and capture whatever screen came next.
 */
package com.wellelia.main;

import android.app.Activity;
import android.widget.EditText;

import com.wellelia.main.activity.HomeRouterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's host: starts the stand-in backend and the launcher activity, logs in with -Demail and
 * -Dpassword when given, and writes a PNG of each screen under target/screens/.
 * Run: mvn test -Dtest=AppStart -Demail=... -Dpassword=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The backend is started before launch so the first screen's requests have something to
        // answer them.
        AppDriver.startBackend();
        Activity login = AppDriver.launch();
        AppDriver.screenshot(login, "login");
        String email = System.getProperty("email"), password = System.getProperty("password");
        // If either property is missing, the run ends after the login capture and no request is
        // sent.
        if (email == null || password == null) return;

        ((EditText) login.findViewById(R.id.emailInput)).setText(email);
        ((EditText) login.findViewById(R.id.passwordInput)).setText(password);
        login.findViewById(R.id.enterButton).performClick();
        // The login activity finishing marks the hand-off; follow then takes the activity it
        // started.
        AppDriver.waitFor(login::isFinishing);
        Activity home = AppDriver.follow();
        // Three seconds of idle time let the next screen finish its first loads before the
        // capture.
        AppDriver.idleFor(3000);
        // The file name records whether login reached the home router or stopped on some other
        // screen.
        AppDriver.screenshot(home, home instanceof HomeRouterActivity ? "home" : "after-login");
    }
}
