/*
 * Declares an empty interface; implementing it requires no methods at all.
 */
package com.wellelia.main.code.fragments.noAccessFragment.interfaces;

public interface INoAccessOutput {
}
