/*
 * Callbacks a signals list adapter relies on: whether adding items finished or failed, clicks on a
 * signal element or its MT button, and a request to show a signal picker dialog with a current
 * selection.
 */
package com.wellelia.main.code.fragments.signalsListFragment.interfaces;

import android.content.Context;

import com.wellelia.main.code.interfaces.IAlertDialog;
import com.wellelia.main.code.objects.SignalsElement;
import com.wellelia.main.code.objects.SignalsListChoiceItem;

import java.util.HashMap;

public interface ISignalsListAdapter {
  void onAddItemsFinish();
  void onAddItemsFail();
  void onClickSignalsElement(String pair, HashMap<String, SignalsElement> mt);
  void onMTButtonClick(String key);
  void showSignalPickerDialog(Context context, String signalKey, SignalsListChoiceItem[] items, int currSel, IAlertDialog alertDialog);
}
