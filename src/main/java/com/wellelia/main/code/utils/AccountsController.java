/*
 * Keeps one login account for this app in the Android AccountManager, typed by the package name,
 * storing its password and the user data keys "token", "access" and "pin". createAccount and
 * checkLogin send the same login request through Retrofit and report to an IAccountsController
 * callback; on success they save the returned token and the access level parsed from the role.
 * Getters return "" or 0 when there is no account or value, and most setters do nothing without an
 * account.
 */
package com.wellelia.main.code.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.wellelia.main.MainApp;
import com.wellelia.main.R;
import com.wellelia.main.code.interfaces.IAccountsController;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.LoginResponse;
import com.wellelia.main.code.services.IWelleLiaRequestService;

import java.net.SocketTimeoutException;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AccountsController {
    /**
     * Created lazily by getAccountManager and shared by every method; volatile so a value set on
     * one thread is seen by others.
     */
    private static volatile AccountManager accountManager;

    /**
     * Uses the first account of this app's type, or null when none exists, so the other methods
     * guard it with checkAccountExist.
     */
    private static Account getAccount() {
        Account[] accounts = getAccountManager().getAccountsByType(MainApp.applicationContext.getPackageName());
        return (accounts.length > 0) ? accounts[0] : null;
    }
    @NonNull private static AccountManager getAccountManager() {
        if (accountManager == null) {
            accountManager = AccountManager.get(MainApp.applicationContext);
        }
        return accountManager;
    }

    /**
     * A missing access value counts as 0, so checkAccess(0) passes for any existing account while
     * checkAccess(2) needs group G2 or G3.
     */
    public static boolean checkAccess(int access) {
        boolean result = false;

        if (checkAccountExist()) {
            String accountAccess = getAccountManager().getUserData(getAccount(), "access");
            result = (accountAccess != null ? Integer.parseInt(accountAccess) : 0) >= access;
        }

        return result;
    }
    public static boolean checkAccountExist() {
        return getAccountManager().getAccountsByType(MainApp.applicationContext.getPackageName()).length > 0;
    }

    /**
     * Re-validates the stored credentials without adding an account; with no account it fails at
     * once with account_not_found.
     */
    public static void checkLogin(@NonNull IAccountsController callback) {
        if (!checkAccountExist()) {
            callback.onLoginFail(MainApp.applicationContext.getString(R.string.account_not_found));
            return;
        }

        // A new client per call: scalar conversion delivers the body as a raw String, timeouts
        // come from BaseOkHttpClient.getRetrofit, and callbacks run on a dedicated executor.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(Helper.newSingleThreadExecutor("Requester:AuthorizeLogin"))
                .client(BaseOkHttpClient.getRetrofit().build())
                .build();

        IWelleLiaRequestService requestService = retrofit.create(IWelleLiaRequestService.class);
        Call<String> call = requestService.getLogin(GradleUtils.fromBase64("Zjp7KNV1L2XuTnM8WUH4ENZsSSNtNdLsJTutLIjgKEX="), LangUtilities.getLang(), getAccount().name, getPassword(), "json");

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Helper.debugRequestLog(call, response);

                // Only a 2xx body with a true status updates token and access, both through
                // setUserValue so unchanged values are not rewritten.
                if (response.isSuccessful()) {
                    LoginResponse loginResponse = new LoginResponse(response.body());
                    if (loginResponse.getStatus()) {
                        AccountsController.setUserValue("token", loginResponse.getToken());
                        AccountsController.setUserValue("access", String.valueOf(AccessUtils.parseByString(loginResponse.getRole())));
                        callback.onLoginSuccess();
                    } else {
                        callback.onLoginFail(MainApp.applicationContext.getString(R.string.wrong_login));
                    }
                } else {
                    // 403 maps to invalid_login, any other non-2xx code to request_failed.
                    if (response.code() == 403) callback.onLoginFail(MainApp.applicationContext.getString(R.string.invalid_login));
                    else callback.onLoginFail(MainApp.applicationContext.getString(R.string.request_failed));
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Helper.debugRequestLog(call, t);

                // Timeouts are reported apart from every other failure, which counts as a
                // disconnect.
                if (t instanceof SocketTimeoutException) {
                    callback.onLoginTimeout();
                } else {
                    callback.onLoginDisconnect();
                }
            }
        });
    }

    /**
     * False without an account or stored PIN; a null pin never matches.
     */
    public static boolean checkPin(String pin) {
        boolean result = false;

        if (checkAccountExist() && checkPinExist()) {
            result = getPin().equals(pin);
        }

        return result;
    }
    /**
     * Removing the PIN sets the key to null, which makes this false.
     */
    public static boolean checkPinExist() {
        return checkAccountExist() && getAccountManager().getUserData(getAccount(), "pin") != null;
    }

    /**
     * Removal of existing accounts starts before the request, so even a failed login leaves the
     * earlier account removed.
     */
    public static void createAccount(String login, String pass, @NonNull IAccountsController callback) {
        AccountsController.removeAccount();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(Helper.newSingleThreadExecutor("Requester:AuthorizeLogin"))
                .client(BaseOkHttpClient.getRetrofit().build())
                .build();

        IWelleLiaRequestService requestService = retrofit.create(IWelleLiaRequestService.class);
        Call<String> call = requestService.getLogin(GradleUtils.fromBase64("Zjp7KNV1L2XuTnM8WUH4ENZsSSNtNdLsJTutLIjgKEX="), LangUtilities.getLang(), login, pass, "json");

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Helper.debugRequestLog(call, response);

                if (response.isSuccessful()) {
                    LoginResponse loginResponse = new LoginResponse(response.body());
                    if (loginResponse.getStatus()) {
                        // Token and access become initial user data in the same call that adds the
                        // account with its password.
                        Bundle bundleAuthData = new Bundle();
                        bundleAuthData.putString("token", loginResponse.getToken());
                        bundleAuthData.putString("access", String.valueOf(AccessUtils.parseByString(loginResponse.getRole())));

                        Account account = new Account(login, MainApp.applicationContext.getPackageName());
                        // addAccountExplicitly returns false when the account cannot be added,
                        // such as when one with this name and type exists; state is then cleared
                        // and the login fails.
                        if (getAccountManager().addAccountExplicitly(account, pass, bundleAuthData)) {
                            callback.onLoginSuccess();
                        } else {
                            AccountsController.removeAccount();
                            callback.onLoginFail(MainApp.applicationContext.getString(R.string.request_failed));
                        }
                    } else {
                        callback.onLoginFail(MainApp.applicationContext.getString(R.string.wrong_login));
                    }
                } else {
                    if (response.code() == 403) callback.onLoginFail(MainApp.applicationContext.getString(R.string.invalid_login));
                    else callback.onLoginFail(MainApp.applicationContext.getString(R.string.request_failed));
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Helper.debugRequestLog(call, t);

                if (t instanceof SocketTimeoutException) {
                    if (callback != null) callback.onLoginTimeout();
                } else {
                    if (callback != null) callback.onLoginDisconnect();
                }
            }
        });
    }

    /**
     * A non-numeric stored value makes Integer.parseInt throw NumberFormatException.
     */
    public static int getAccess() {
        int result = 0;

        if (checkAccountExist()) {
            String item = getAccountManager().getUserData(getAccount(), "access");
            if (item != null) result = Integer.parseInt(item);
        }

        return result;
    }
    /**
     * This and the getters below never return null, so callers can call equals on the result.
     */
    public static String getName() {
        String result = "";

        if (checkAccountExist()) {
            String item = getAccount().name;
            if (item != null) result = item;
        }

        return result;
    }
    public static String getPassword() {
        String result = "";

        if (checkAccountExist()) {
            String item = getAccountManager().getPassword(getAccount());
            if (item != null) result = item;
        }

        return result;
    }
    public static String getPin() {
        String result = "";

        if (checkAccountExist()) {
            String item = getAccountManager().getUserData(getAccount(), "pin");
            if (item != null) result = item;
        }

        return result;
    }
    public static String getToken() {
        String result = "";

        if (checkAccountExist()) {
            String item = getAccountManager().getUserData(getAccount(), "token");
            if (item != null) result = item;
        }

        return result;
    }
    /**
     * setUserValue and setUserValues compare against this result, where a missing key reads as "".
     */
    public static String getUserValue(String key) {
        String result = "";

        if (checkAccountExist()) {
            String item = getAccountManager().getUserData(getAccount(), key);
            if (item != null) result = item;
        }

        return result;
    }

    public static void removeAccount() {
        removeAccount(null);
    }
    /**
     * Removes every account of this type, not just the first; each removal is asynchronous and,
     * given a callback, calls it once per account.
     */
    public static void removeAccount(AccountManagerCallback<Boolean> callback) {
        Account[] accounts = getAccountManager().getAccountsByType(MainApp.applicationContext.getPackageName());
        if (accounts.length > 0) {
            for (Account account : accounts) {
                getAccountManager().removeAccount(account, callback, null);
            }
        }
    }
    public static void removePin() {
        if (checkAccountExist()) {
            getAccountManager().setUserData(getAccount(), "pin", null);
        }
    }

    /**
     * Stored as a decimal string, the form getAccess and checkAccess parse back.
     */
    public static void setAccess(int access) {
        AccountsController.setUserValue("access", String.valueOf(access));
    }
    public static void setPin(String pin) {
        if (checkAccountExist()) {
            getAccountManager().setUserData(getAccount(), "pin", pin);
        }
    }
    /**
     * Writes both values directly, without the equality check setUserValue uses.
     */
    public static void setUpdateAccountData(String password, String access) {
        if (checkAccountExist()) {
            getAccountManager().setPassword(getAccount(), password);
            getAccountManager().setUserData(getAccount(), "access", access);
        }
    }
    /**
     * A missing key reads as "", so setting "" on it is skipped, while a null value is always
     * written.
     */
    public static void setUserValue(String key, String value) {
        if (checkAccountExist() && !getUserValue(key).equals(value)) {
            getAccountManager().setUserData(getAccount(), key, value);
        }
    }
    /**
     * Empty values are skipped, so this cannot clear a key; a null value throws
     * NullPointerException.
     */
    public static void setUserValues(Map<String, String> values) {
        if (checkAccountExist()) {
            String item;

            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (!entry.getValue().equals("")) {
                    item = getUserValue(entry.getKey());
                    if (!item.equals(entry.getValue())) {
                        getAccountManager().setUserData(getAccount(), entry.getKey(), entry.getValue());
                    }
                }
            }
        }
    }
}
