/*
 * Declares one method, onViewCreated, taking no arguments and returning nothing, which
 * implementers must supply.
 */
package com.wellelia.main.code.fragments.noAccessFragment.interfaces;

public interface INoAccessPresenter {
    void onViewCreated();
 }
