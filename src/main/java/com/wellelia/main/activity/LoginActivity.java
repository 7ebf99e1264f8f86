/*
 * Either signs in a stored account automatically or shows a login form, and moves to
 * HomeRouterActivity on success. onCreate picks the path with
 * AccountsController.checkAccountExist. With a stored account it registers loading and error views
 * and runs autoLogin. Without one it registers form and loading views and waits for the enter
 * button or the keyboard's Done action. Both paths wrap AccountsController callbacks in a Single
 * that succeeds with a LoginResult, run it on the io scheduler and handle the result on the main
 * thread.
 */
package com.wellelia.main.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellelia.main.BuildConfig;
import com.wellelia.main.R;
import com.wellelia.main.code.base.BaseActivity;
import com.wellelia.main.code.interfaces.IAccountsController;
import com.wellelia.main.code.interfaces.ISimpleMessageDialog;
import com.wellelia.main.code.managers.AlertsManager;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.ViewVisibilityManager;
import com.wellelia.main.code.utils.AccountsController;
import com.wellelia.main.code.views.CHTextInputLayout;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LoginActivity extends BaseActivity {

    /**
     * Rebuilt by whichever setup method onCreate runs, so only that setup's keys exist: 0 (form)
     * and 1 (loading) on the form path, 1 (loading) and 2 (error box) on the stored-account path.
     */
    private ViewVisibilityManager visibilityManager;

    private CHTextInputLayout emailLayout;
    private CHTextInputLayout passwordLayout;

    private TextInputEditText emailInput;
    private TextInputEditText passwordInput;

    private TextView errorTitleView;

    /**
     * Lazy Single for the stored-account check, which hands its emitter to checkLogin.
     */
    private Single<LoginResult> checkLoginSingle() {
        return Single.create(
                LoginActivity.this::checkLogin
        );
    }

    /**
     * Sets up the stored-account path: the update button retries autoLogin, the logout text asks
     * for confirmation first, and alphaView is hidden.
     */
    private void setupErrorViews() {
        errorTitleView = findViewById(R.id.errorTitle);
        findViewById(R.id.update_button).setOnClickListener(this::onUpdateClick);
        findViewById(R.id.logoutTextView).setOnClickListener(this::onLogoutClick);

        visibilityManager = new ViewVisibilityManager();
        visibilityManager.putView(1, findViewById(R.id.loadingView));
        visibilityManager.putView(2, findViewById(R.id.errorBox));
        findViewById(R.id.alphaView).setVisibility(View.GONE);
    }

    private void setupLoginForm() {
        emailLayout = findViewById(R.id.emailInputLayout);
        emailInput = findViewById(R.id.emailInput);
        passwordLayout = findViewById(R.id.passwordInputLayout);
        passwordInput = findViewById(R.id.passwordInput);

        FrameLayout passwordToggleButton = findViewById(R.id.passwordShowButton);
        ImageView passwordShowIcon = findViewById(R.id.passwordShowIcon);

        // The lambda captures passwordShowIcon so the toggle can update the icon together with
        // passwordInput.
        passwordToggleButton.setOnClickListener(clickedView -> onTogglePasswordClick(passwordShowIcon, clickedView));
        findViewById(R.id.enterButton).setOnClickListener(this::onEnterClick);
        findViewById(R.id.regLinkButton).setOnClickListener(this::onRegLinkClick);
        // The keyboard's Done action submits the form, just like the enter button.
        passwordInput.setOnEditorActionListener(this::onEditorAction);

        visibilityManager = new ViewVisibilityManager();
        // Key 0 is the form, and the show(0) call at the end of setup displays it.
        visibilityManager.putView(0, findViewById(R.id.loginMainView), true);
        visibilityManager.putView(1, findViewById(R.id.loadingView));

        visibilityManager.show(0);
    }

    /**
     * Handles the form path's result. Success goes home, and failure switches back to the form
     * (key 0) and shows the message under the password field.
     */
    private void handleCheckResult(LoginResult result) throws Exception {
        if (result.isSuccess()) {
            goToHome();
        } else {
            visibilityManager.show(0);
            passwordLayout.castError(result.getErrorMessage());
        }
    }

    /**
     * Every outcome, including fail, timeout and disconnect, is emitted through onSuccess. The
     * error consumer therefore only receives exceptions thrown while AccountsController.checkLogin
     * is being started.
     */
    private void checkLogin(SingleEmitter<LoginResult> emitter) throws Exception {
        AccountsController.checkLogin(new IAccountsController() {
            @Override
            public void onLoginSuccess() {
                emitter.onSuccess(new LoginResult(true));
            }

            @Override
            public void onLoginFail(String errorMessage) {
                // A null message from the controller falls back to the wrong_login string.
                emitter.onSuccess(new LoginResult(false, errorMessage == null ? getString(R.string.wrong_login) : errorMessage));
            }

            @Override
            public void onLoginTimeout() {
                emitter.onSuccess(new LoginResult(false, getString(R.string.timeout_error)));
            }

            @Override
            public void onLoginDisconnect() {
                emitter.onSuccess(new LoginResult(false, getString(R.string.connection_error)));
            }
        });
    }

    /**
     * Uses the same outcome-to-LoginResult mapping as checkLogin, but calls
     * AccountsController.createAccount with the entered user name and password.
     */
    private void createAccount(String userName, String password, SingleEmitter<LoginResult> emitter) throws Exception {
        AccountsController.createAccount(userName, password, new IAccountsController() {
            @Override
            public void onLoginSuccess() {
                emitter.onSuccess(new LoginResult(true));
            }

            @Override
            public void onLoginFail(String errorMessage) {
                emitter.onSuccess(new LoginResult(false, errorMessage == null ? getString(R.string.wrong_login) : errorMessage));
            }

            @Override
            public void onLoginTimeout() {
                emitter.onSuccess(new LoginResult(false, getString(R.string.timeout_error)));
            }

            @Override
            public void onLoginDisconnect() {
                emitter.onSuccess(new LoginResult(false, getString(R.string.connection_error)));
            }
        });
    }

    /**
     * The form submits through createAccount, not checkLogin. Nothing runs until attemptLogin
     * subscribes.
     */
    private Single<LoginResult> loginSingle(String userName, String password) {
        return Single.create(
                emitter -> createAccount(userName, password, emitter)
        );
    }

    /**
     * Hides the soft keyboard, clears earlier field errors and validates. Only valid input shows
     * the loading view and starts the request, with the same trimmed values that validateInputs
     * checked.
     */
    private void attemptLogin() {
        Helper.setSoftwareKeyboard(false, true, this);

        emailLayout.hideError();
        passwordLayout.hideError();

        if (!validateInputs()) {
            return;
        }

        visibilityManager.show(1);

        getDisposables().add(
                loginSingle(emailInput.getText().toString().trim(), passwordInput.getText().toString().trim())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::handleCheckResult, //Success
                                FileLogManager::e //Fail
                        )
        );
    }

    /**
     * Runs every check without stopping, so both fields can be marked at once, and an empty
     * password fails both password checks with the min-length message applied second. Example:
     * email "a" and password " abc " give "abc" of length 3, so only the min-length error shows
     * and the method returns false.
     */
    private boolean validateInputs() {
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        boolean isValid = true;

        if (email.equals("")) {
            showFieldError(1, R.string.not_all_fields_filled);
            isValid = false;
        }

        if (password.equals("")) {
            showFieldError(2, R.string.not_all_fields_filled);
            isValid = false;
        }

        if (password.length() < 6) {
            showFieldError(2, R.string.min_len_pass_validation);
            isValid = false;
        }

        return isValid;
    }

    /**
     * Results go to handleUpdateResult, which relies on the error box that setupErrorViews
     * registers.
     */
    private void autoLogin() {
        getDisposables().add(
                checkLoginSingle()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::handleUpdateResult, //Success
                                FileLogManager::e //Fail
                        )
        );
    }

    private void goToHome() {
        Intent intent = new Intent(this, HomeRouterActivity.class);

        // NEW_TASK with CLEAR_TASK clears the current task, so back from the home screen cannot
        // return here. The zero transition animations and finish complete the switch without a
        // slide.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void openRegistration() {
        Helper.openChromeIntent(this, BuildConfig.LOGIN_REG_LINK);
    }

    /**
     * Segment 1 targets the email field and 2 the password field; any other value is ignored.
     */
    private void showFieldError(int segment, int codeStr) {
        switch (segment) {
            case 1:
                emailLayout.castError(getString(codeStr));
                break;

            case 2:
                passwordLayout.castError(getString(codeStr));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a stored account the form is skipped and the check starts immediately. Without one,
        // the app theme and a white background are applied before the form is set up.
        if (AccountsController.checkAccountExist()) {
            setContentView(R.layout.activity_login);
            setupErrorViews();
            autoLogin();
        } else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.activity_login);

            findViewById(R.id.bodyWrapperView).setBackgroundColor(Color.WHITE);
            setupLoginForm();
        }
    }

    /**
     * Handles the stored-account path's result. On failure it switches to the error box (key 2)
     * and uses the message as the error title; errorTitleView is null-checked because only
     * setupErrorViews assigns it.
     */
    private void handleUpdateResult(LoginResult result) throws Exception {
        if (result.isSuccess()) {
            goToHome();
        } else {
            findViewById(R.id.bodyWrapperView).setBackgroundColor(Color.WHITE);
            setTheme(R.style.AppTheme);
            visibilityManager.show(2);

            if (errorTitleView != null) {
                errorTitleView.setText(result.getErrorMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back calls BaseActivity's twoStepsExitEvent instead of the default finish.
        twoStepsExitEvent();
    }

    private void onEnterClick(View view) {
        attemptLogin();
    }

    private void onUpdateClick(View view) {
        // Retry shows the loading view and then runs the stored-account check again.
        visibilityManager.show(1);
        autoLogin();
    }

    private void onLogoutClick(View view) {
        // On OK the stored account is removed and Helper.resetApp receives the activity's
        // disposables. Cancel leaves everything as it is.
        showDialog(AlertsManager.createSimpleMessageDialog(this, getString(R.string.go_out), getString(R.string.go_out_confirm), new ISimpleMessageDialog() {
            @Override
            public void onOkClick() {
                AccountsController.removeAccount();
                Helper.resetApp(LoginActivity.this, getDisposables());
            }

            @Override
            public void onCancelClick() {
                //Do nothing
            }
        }));
    }

    private void onRegLinkClick(View view) {
        openRegistration();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            attemptLogin();
        }

        // Returning false leaves the event unconsumed, so the editor still runs its own Done
        // handling after the attempt starts.
        return false;
    }

    private void onTogglePasswordClick(ImageView imageView , View view) {
        Helper.clickTogglePasswordVisibilityButton(imageView, passwordInput, this);
    }

    /**
     * Immutable outcome of a login attempt. The one-argument constructor leaves errorMessage null.
     */
    private class LoginResult {
        private final boolean success;
        private final String errorMessage;

        public LoginResult(boolean success) {
            this.success = success;
            this.errorMessage = null;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public boolean isSuccess() {
            return success;
        }

        public LoginResult(boolean success, String errorMessage) {
            this.success = success;
            this.errorMessage = errorMessage;
        }
    }
}
