/*
 * Display operations for the signals list: show ordered grouped items, an empty state, or an error
 * given by a string resource id.
 */
package com.wellelia.main.code.fragments.signalsListFragment.interfaces;

import com.wellelia.main.code.objects.SignalsElement;

import java.util.HashMap;
import java.util.LinkedHashMap;

public interface ISignalsListView {
  void setItems(LinkedHashMap<String, HashMap<String, SignalsElement>> items);
  void setEmpty();
  void showError(int error_message_id);
}
