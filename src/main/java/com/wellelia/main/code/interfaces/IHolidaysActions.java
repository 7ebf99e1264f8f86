/*
 * Declares one callback fired when holidays rendering finishes.
 */
package com.wellelia.main.code.interfaces;

public interface IHolidaysActions {

    void onFinishRendering();
}
