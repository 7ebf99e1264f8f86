/*
 * Results reported back for the signals list: items keyed in insertion order, a failure as a
 * string resource id, or an empty state.
 */
package com.wellelia.main.code.fragments.signalsListFragment.interfaces;

import com.wellelia.main.code.objects.SignalsElement;

import java.util.HashMap;
import java.util.LinkedHashMap;

public interface ISignalsListOutput {
  void onItemsReceived(LinkedHashMap<String, HashMap<String, SignalsElement>> items);
  void onItemsFail(int error_message_id);
  void setEmpty();
}
