/*
 * Data-source contract for the signals list: one call that requests items.
 */
package com.wellelia.main.code.fragments.signalsListFragment.interfaces;

public interface ISignalsListInteractor {
  void getItems();
}
