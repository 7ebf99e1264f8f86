/*
 * Navigation contract for the signals list; it declares no methods.
 */
package com.wellelia.main.code.fragments.signalsListFragment.interfaces;

public interface ISignalsListRouter {
}
