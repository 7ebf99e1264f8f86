package com.wellelia.main.code.interfaces;

/**
 * WebPageView answers onTabSelected by starting its content loader state machine.
 */
public interface ITabChangeAction {

    /**
     * Callback is using when some fragment is active (it means, when app tab selected only this fragment).
     * With this callback fragment changes his lifecycle (start showing information when fragment is active)
     */
    void onTabSelected();
}
