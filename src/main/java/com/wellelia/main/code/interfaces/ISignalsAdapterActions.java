/*
 * Reports a grid picker button click with its position and view holder.
 */
package com.wellelia.main.code.interfaces;

import androidx.recyclerview.widget.RecyclerView;

public interface ISignalsAdapterActions {

    void onGridPickerButtonClick(int position, RecyclerView.ViewHolder holder);
}
