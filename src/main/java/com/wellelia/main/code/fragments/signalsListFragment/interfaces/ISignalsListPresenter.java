/*
 * Presenter entry points: view creation and an explicit request for items.
 */
package com.wellelia.main.code.fragments.signalsListFragment.interfaces;

public interface ISignalsListPresenter {
  void onViewCreated();
  void onRequireItems();
}
