/*
 * Reports an item click with its position and RecyclerView view holder.
 */
package com.wellelia.main.code.interfaces;

import androidx.recyclerview.widget.RecyclerView;

public interface IMetaTraderAdapterActions {

    void onItemClick(int position, RecyclerView.ViewHolder holder);
}
