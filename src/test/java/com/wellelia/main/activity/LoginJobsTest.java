/*
 * Drives the login activity against the backend. It covers submitting the form, field checks and
 * how backend statuses turn into messages. It also covers the stored-account check at start with
 * its error box, the registration link, the password eye, double back to exit and logging out from
 * home. submit returns the password field's error, which is where request failures appear.
 * confirmAndRestart accepts a log-out dialog while blocking the process exit it triggers, then
 * follows to the restarted screen.
 */
package com.wellelia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import com.google.android.material.textfield.TextInputLayout;
import com.wellelia.main.AppDriver;
import com.wellelia.main.BuildConfig;
import com.wellelia.main.R;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.utils.AccountsController;
import com.wellelia.stub.backend.BackendServer;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void setUp() {
        AppDriver.reset();
    }

    @Test
    public void logInOpensHomeAndWrongPasswordKeepsForm() throws Exception {
        Activity login = AppDriver.launch();
        // A wrong password puts invalid_login under the password field, keeps the form and stores
        // no account.
        assertEquals(login.getString(R.string.invalid_login), submit(login, "demo@example.com", "wrong-pass"));
        assertTrue(login.findViewById(R.id.loginMainView).isShown());
        assertFalse(AccountsController.checkAccountExist());

        // The right pair finishes the login activity, opens home and stores the email as the
        // account name.
        submit(login, "demo@example.com", "demo1234");
        AppDriver.waitFor(login::isFinishing);
        assertTrue(AppDriver.follow() instanceof HomeRouterActivity);
        assertEquals("demo@example.com", AccountsController.getName());
    }

    @Test
    public void invalidInputsShowFieldErrorsAndSendNothing() throws Exception {
        Activity login = AppDriver.launch();
        // Empty fields fail before any request, so the loading view never appears.
        submit(login, "", "");
        assertEquals(login.getString(R.string.not_all_fields_filled), error(login, R.id.emailInputLayout));
        // The first message a field gets stays: the too-short one does not replace it.
        assertEquals(login.getString(R.string.not_all_fields_filled), error(login, R.id.passwordInputLayout));
        assertFalse(login.findViewById(R.id.loadingView).isShown());

        // Checked after trimming, so five characters between spaces are too short.
        submit(login, "demo@example.com", "  abc12 ");
        // The email error left by the previous submit is cleared once the address is valid, so the
        // layout's error reads null.
        assertNull(error(login, R.id.emailInputLayout));
        assertEquals(login.getString(R.string.min_len_pass_validation), error(login, R.id.passwordInputLayout));
        assertFalse(login.findViewById(R.id.loadingView).isShown());
    }

    @Test
    public void loginFailuresMapToMessages() throws Exception {
        Activity login = AppDriver.launch();
        // Status 500 maps to request_failed and -1 to connection_error. With status 0 and a 16 s
        // delay the request gives up with timeout_error, so the client stops waiting in under 16
        // seconds.
        BackendServer.setStatus(500);
        assertEquals(login.getString(R.string.request_failed), submit(login, "demo@example.com", "demo1234"));
        BackendServer.setStatus(-1);
        assertEquals(login.getString(R.string.connection_error), submit(login, "demo@example.com", "demo1234"));
        BackendServer.setStatus(0);
        BackendServer.setDelayMillis(16000);
        assertEquals(login.getString(R.string.timeout_error), submit(login, "demo@example.com", "demo1234"));
        // None of these failures leaves an account stored.
        assertFalse(AccountsController.checkAccountExist());
    }

    @Test
    public void storedAccountGoesStraightHome() throws Exception {
        // Building home first leaves an account stored, so the next launch hides the form and goes
        // straight to home.
        AppDriver.home();
        Activity start = AppDriver.launch();
        assertFalse(start.findViewById(R.id.loginMainView).isShown());
        AppDriver.waitFor(start::isFinishing);
        assertTrue(AppDriver.follow() instanceof HomeRouterActivity);
    }

    @Test
    public void failedCheckShowsErrorBoxWithRetryAndLogOut() throws Exception {
        AppDriver.home();
        // With the account check failing on connection, the error box shows connection_error.
        // After status 0 is restored, the update button retries and reaches home.
        BackendServer.setStatus(-1);
        Activity start = AppDriver.launch();
        AppDriver.shown(start, R.id.errorBox);
        assertEquals(start.getString(R.string.connection_error), ((TextView) start.findViewById(R.id.errorTitle)).getText().toString());
        BackendServer.setStatus(0);
        start.findViewById(R.id.update_button).performClick();
        AppDriver.waitFor(start::isFinishing);
        assertTrue(AppDriver.follow() instanceof HomeRouterActivity);

        // The backend now rejects the stored password.
        BackendServer.setStatus(403);
        // A 403 on the stored-account check shows invalid_login. The box's log-out link opens the
        // confirmation that confirmAndRestart accepts, leaving no account and the form shown.
        Activity again = AppDriver.launch();
        AppDriver.shown(again, R.id.errorBox);
        assertEquals(again.getString(R.string.invalid_login), ((TextView) again.findViewById(R.id.errorTitle)).getText().toString());
        again.findViewById(R.id.logoutTextView).performClick();
        Activity form = confirmAndRestart();
        assertFalse(AccountsController.checkAccountExist());
        assertTrue(form.findViewById(R.id.loginMainView).isShown());
    }

    @Test
    public void registrationLinkOpensCustomTabOrBrowser() throws Exception {
        Activity login = AppDriver.launch();
        // With no Custom Tabs provider installed, the link starts a plain ACTION_VIEW with no
        // package, so the system picks the app.
        login.findViewById(R.id.regLinkButton).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(BuildConfig.LOGIN_REG_LINK), view.getData());
        assertNull(view.getPackage());

        // Registering a package with a Custom Tabs service makes the same click target that
        // package and carry a session extra.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        packages.installPackage(chrome);
        ComponentName service = new ComponentName("com.android.chrome", "com.android.chrome.CustomTabsService");
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        login.findViewById(R.id.regLinkButton).performClick();
        Intent tab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.chrome", tab.getPackage());
        assertEquals(Uri.parse(BuildConfig.LOGIN_REG_LINK), tab.getData());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void eyeButtonShowsAndHidesPassword() throws Exception {
        Activity login = AppDriver.launch();
        EditText password = login.findViewById(R.id.passwordInput);
        // Each tap on the eye toggles the password transformation, first off and then back on.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.passwordShowButton).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.passwordShowButton).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void twoBackPressesLeave() throws Exception {
        Activity login = AppDriver.launch();
        login.onBackPressed();
        assertEquals(login.getString(R.string.click_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // The first press counts for two seconds only.
        AppDriver.idleFor(2300);
        // After 2300 ms of idle time the first press has lapsed, so this press only warns again.
        // Only the next one, right after it, finishes.
        login.onBackPressed();
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void logOutFromHomeClearsAccountAndPreferences() throws Exception {
        Activity home = AppDriver.home().get();
        // Home has cleared FIRST_LAUNCH_CONDITION. Logging out restores it to true, with no
        // account left and the form shown.
        assertFalse(BasePreferencesManager.getBoolean("FIRST_LAUNCH_CONDITION", true));
        AppDriver.drawer(home, "go_out");
        Activity form = confirmAndRestart();
        assertTrue(form instanceof LoginActivity);
        assertTrue(form.findViewById(R.id.loginMainView).isShown());
        assertFalse(AccountsController.checkAccountExist());
        assertTrue(BasePreferencesManager.getBoolean("FIRST_LAUNCH_CONDITION", true));
    }

    /** Fills and submits the form; when a request went out, waits for its answer and returns the password field's error. */
    private static String submit(Activity login, String email, String password) throws Exception {
        ((EditText) login.findViewById(R.id.emailInput)).setText(email);
        ((EditText) login.findViewById(R.id.passwordInput)).setText(password);
        // Waits until the activity finishes on success or the loading view is hidden on failure.
        // When validation fails, loading never shows, so the wait ends at once.
        login.findViewById(R.id.enterButton).performClick();
        AppDriver.waitFor(() -> login.isFinishing() || !login.findViewById(R.id.loadingView).isShown());
        return error(login, R.id.passwordInputLayout);
    }

    private static String error(Activity activity, int layoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        // Null when the layout has no error, so callers can assert that a field's error was
        // cleared.
        return error == null ? null : error.toString();
    }

    /**
     * Confirms the log-out dialog and returns the login screen the app restarts with. Helper.resetApp
     * ends the process after starting it, which would end the test JVM, so the exit is refused here
     * (and the refusal, which RxJava reports, is dropped).
     */
    private static Activity confirmAndRestart() throws Exception {
        // A one-element array, so the anonymous SecurityManager can set the flag.
        boolean[] exited = {false};
        // Set before the click, so the SecurityException from the refused exit reaches this empty
        // handler instead of RxJava's default one.
        RxJavaPlugins.setErrorHandler(e -> { });
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit refused in test");
            }

            // Both checkPermission overrides allow everything, so exit is the only thing this
            // manager blocks.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.okButtonView).performClick();
            // The refused exit marks the point where the restart has already been started.
            AppDriver.waitFor(() -> exited[0]);
        } finally {
            // Runs even if the wait fails, so later tests get normal exit and RxJava error
            // handling back.
            System.setSecurityManager(null);
            RxJavaPlugins.setErrorHandler(null);
        }
        // follow returns the activity that was started before the exit, the login screen.
        return AppDriver.follow();
    }
}
