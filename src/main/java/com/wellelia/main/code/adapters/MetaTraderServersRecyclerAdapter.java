/*
 * Shows a server picker made of a title row, one radio row per server and a closing divider row,
 * with the chosen server's name kept in preferences. Server lists arrive through addAll. It diffs
 * on the computation scheduler and applies the result on the main thread in applyDiffResult, which
 * shifts updates past the title row and keeps the scroll state. A tap on a server row reaches
 * onItemClick with the holder's current adapter position. onItemClick stores the new name, tells
 * the callback and rebinds the server rows so the radio marks move.
 */
package com.wellelia.main.code.adapters;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.R;
import com.wellelia.main.code.interfaces.IMetaTraderAdapterActions;
import com.wellelia.main.code.interfaces.IMetaTraderServersCallback;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.objects.MetaTraderServerElement;
import com.wellelia.main.code.utils.ALUCorrectCallback;
import com.wellelia.main.code.views.StrongRecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MetaTraderServersRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IMetaTraderAdapterActions {

    private List<MetaTraderServerElement> servers;
    private final IMetaTraderServersCallback callback;
    private LayoutInflater inflater;
    /**
     * Name of the selected server, loaded from preferences when the adapter is built and updated
     * on each new selection.
     */
    private String selectedServer;
    private final StrongRecyclerView recyclerView;

    private final CompositeDisposable disposables;

    public MetaTraderServersRecyclerAdapter(LayoutInflater layoutInflater,
                                            StrongRecyclerView strongRecyclerView,
                                            IMetaTraderServersCallback metaTraderServersCallback,
                                            CompositeDisposable compositeDisposable) {
        inflater = layoutInflater;

        callback = metaTraderServersCallback;
        recyclerView = strongRecyclerView;
        disposables = compositeDisposable;

        selectedServer = BasePreferencesManager.getString("METATRADER_SERVER", "");
    }

    /**
     * Position 1 reads index 0 because position 0 is the title row.
     */
    private MetaTraderServerElement getServer(int position) {
        return servers.get(position - 1);
    }

    /**
     * Old and incoming sizes are compared before the swap; a change asks the callback to refresh
     * its decorator.
     */
    private void applyDiffResult(List<MetaTraderServerElement> incomingServers, DiffUtil.DiffResult result) throws Exception {
        boolean hasDifferentLength =
                (this.servers == null ? 0 : this.servers.size()) != (incomingServers != null ? incomingServers.size() : 0);

        // Swapped in before dispatch so rows rebound during dispatch see the new servers.
        this.servers = incomingServers;

        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // Saving and restoring the layout manager state keeps the scroll position through the
            // dispatched changes.
            Parcelable recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();

            // Position 0 is the title row, so list positions are shifted by one
            result.dispatchUpdatesTo(new ALUCorrectCallback(this) {
                @Override
                public int onCorrect(int position) {
                    return position + 1;
                }
            });

            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }

        if (hasDifferentLength) {
            callback.onRequireUpdateDecorator();
        }
        // Called after every applied diff, whether or not the size changed.
        callback.onItemsAdded();
    }

    /**
     * The incoming list object itself becomes the adapter's list once the diff is applied;
     * failures are logged through FileLogManager.e.
     */
    public void addAll(final List<MetaTraderServerElement> metaTraderServerElements) {
        if (servers == null) {
            servers = new ArrayList<>();
        }

        disposables.add(Observable.just(new ServerDiffCallback(servers, metaTraderServerElements))
                .map(DiffUtil::calculateDiff)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> applyDiffResult(metaTraderServerElements, result),
                        FileLogManager::e)
        );
    }

    @Override
    public int getItemCount() {
        // The title and divider rows add two, so 3 servers give 5 rows.
        return (servers == null) ? 0 : servers.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 2;
        }

        // Positions past the last server are the divider row (type 3); with 3 servers that is
        // position 4.
        if (position > servers.size()) {
            return 3;
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The title text is set at bind time from R.string.select_ts.
        if (holder instanceof MetaTraderTitleViewHolder && getItemViewType(position) == 2) {
            ((MetaTraderTitleViewHolder) holder).titleView.setText(R.string.select_ts);
        }
        if (holder instanceof ServerViewHolder && getItemViewType(position) == 1) {
            ServerViewHolder metaTraderServerElement = ((ServerViewHolder)holder);
            metaTraderServerElement.titleView.setText(getServer(position).getName());
            metaTraderServerElement.subtitleView.setText(getServer(position).getDescription());

            // Selection is matched by name, and the icon is set in both branches because holders
            // are recycled.
            if (getServer(position).getName().equals(selectedServer)) {
                metaTraderServerElement.radioIcon.setImageResource(R.drawable.ic_radio_active);
            }
            else {
                metaTraderServerElement.radioIcon.setImageResource(R.drawable.ic_radio_inactive);
            }

            // The click reports the row's current adapter position.
            metaTraderServerElement.bindClickListener(this);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        // Type 1 is a server row and 3 the divider; the default covers the title row (type 2).
        switch(viewType) {
            case 1:
                return new ServerViewHolder(inflater.inflate(R.layout.metatrader_server_picker_item, parent, false));
            case 3:
                return new BottomDividerViewHolder(inflater.inflate(R.layout.view_bottom_divider, parent, false));
            default:
                return new MetaTraderTitleViewHolder(inflater.inflate(R.layout.settings_date_title, parent, false));
        }
    }

    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder holder) {
        // A tap on the server that is already selected changes nothing.
        if (selectedServer.equals(getServer(position).getName())) {
            return;
        }

        // The preference is written first, then the callback is told, then the in-memory name
        // follows.
        BasePreferencesManager.setString("METATRADER_SERVER", getServer(position).getName());

        if (callback != null) {
            callback.onItemSelected(getServer(position).getName());
        }

        selectedServer = getServer(position).getName();
        // Rebinds servers.size() + 1 rows from position 1, so with 3 servers positions 1 to 4 are
        // redrawn and both the old and the new radio mark update.
        notifyItemRangeChanged(1, servers.size() + 1);
    }

    /**
     * Servers match by id, and a matched server is rebound when its name or description differs. A
     * null list counts as empty for the sizes.
     */
    private class ServerDiffCallback extends DiffUtil.Callback {
        private final List<MetaTraderServerElement> oldList;
        private final List<MetaTraderServerElement> newList;

        ServerDiffCallback(List<MetaTraderServerElement> oldList, List<MetaTraderServerElement> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getName().equals(newList.get(newItemPosition).getName())
                    && oldList.get(oldItemPosition).getDescription().equals(newList.get(newItemPosition).getDescription());
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getId().equals(newList.get(newItemPosition).getId());
        }

        @Override
        public int getNewListSize() {
            return (newList != null) ? newList.size() : 0;
        }

        @Override
        public int getOldListSize() {
            return (oldList != null) ? oldList.size() : 0;
        }
    }

    static class BottomDividerViewHolder extends RecyclerView.ViewHolder {

        BottomDividerViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class MetaTraderTitleViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView titleView;

        MetaTraderTitleViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.title);
        }
    }

    static class ServerViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        TextView titleView;
        TextView subtitleView;

        ImageView radioIcon;

        ServerViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
            radioIcon = itemView.findViewById(R.id.switchButton);
        }

        private void dispatchClick(IMetaTraderAdapterActions callback,
                                   View view) {
            // The position is read when the click happens; NO_POSITION means the row no longer has
            // an adapter position, so the click is dropped.
            int currentPosition = getAdapterPosition();
            if (currentPosition == RecyclerView.NO_POSITION) {
                return;
            }
            callback.onItemClick(currentPosition, this);
        }

        void bindClickListener(IMetaTraderAdapterActions callback) {
            itemView.setOnClickListener(view -> dispatchClick(callback, view));
        }
    }
}
