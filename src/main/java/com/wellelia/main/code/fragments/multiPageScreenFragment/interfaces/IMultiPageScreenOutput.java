/*
 * Output interface for the multi-page screen; it declares no methods and serves only as a type.
 */
package com.wellelia.main.code.fragments.multiPageScreenFragment.interfaces;

public interface IMultiPageScreenOutput {
}
