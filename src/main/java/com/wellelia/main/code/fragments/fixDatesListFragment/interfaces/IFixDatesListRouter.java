/*
 * Router contract for the fix-dates list; it declares no navigation methods.
 */
package com.wellelia.main.code.fragments.fixDatesListFragment.interfaces;

public interface IFixDatesListRouter {
}
