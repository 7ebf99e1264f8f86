/*
 * Routing contract for the list screen; it declares no methods.
 */
package com.wellelia.main.code.fragments.analListFragment.interfaces;

public interface IAnalListRouter {
}
