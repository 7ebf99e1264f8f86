/*
 * Declares one no-argument callback, onRequireUpdateDecorator, that implementers provide.
 */
package com.wellelia.main.code.fragments.marketListFragment.interfaces;

public interface IMarketListAdapter {
    void onRequireUpdateDecorator();
}
