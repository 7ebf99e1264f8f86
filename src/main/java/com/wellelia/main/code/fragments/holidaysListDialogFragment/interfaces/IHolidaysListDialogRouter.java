/*
 * Router contract for the holidays dialog; it declares no methods.
 */
package com.wellelia.main.code.fragments.holidaysListDialogFragment.interfaces;

public interface IHolidaysListDialogRouter {
}
