package com.wellelia.main.code.interfaces;

/**
 * Callback interface that lets activity, where authenticator is hosted, to check if user is currently authenticated
 * in order to take appropriate actions.
 **/
public interface IAccountsController {
    /**
     * Failure carries a message, while timeout and disconnect carry none.
     */
    void onLoginSuccess();
    void onLoginFail(String message);
    void onLoginTimeout();
    void onLoginDisconnect();
}
