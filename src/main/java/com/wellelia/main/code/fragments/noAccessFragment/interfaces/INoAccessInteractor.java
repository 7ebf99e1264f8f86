/*
 * Declares an interface with no methods, so implementers take on no obligations.
 */
package com.wellelia.main.code.fragments.noAccessFragment.interfaces;

public interface INoAccessInteractor {

}
