/*
 * Router contract for this screen; it declares no methods at all.
 */
package com.wellelia.main.code.fragments.holidaysListFragment.interfaces;

public interface IHolidaysListRouter {
}
