/*
 * Shows analytics entries as a paged list in which a date header row is put before each run of
 * entries that share a created date, and a progress row sits at the end until the last page is
 * reached. addAll replaces the whole list and addToList appends one page; both build the new list
 * and compute a DiffUtil diff on the computation scheduler, then apply it on the main thread in
 * applyDiffResult. Updates are queued through runUpdate so that each one is built from the list
 * the previous one left in elements. Clicks on an entry pass its id to whichever listener the
 * constructor received.
 */
package com.wellelia.main.code.adapters;

import android.os.Parcelable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.MainApp;
import com.wellelia.main.R;
import com.wellelia.main.code.fragments.analListFragment.interfaces.IAnalListAdapter;
import com.wellelia.main.code.fragments.favoritesListFragment.interfaces.IFavoritesListAdapter;
import com.wellelia.main.code.interfaces.IBaseAnalListAdapter;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.AnalyticsListElement;
import com.wellelia.main.code.utils.ALUCorrectCallback;
import com.wellelia.main.code.views.StrongRecyclerView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * The progress row is not stored in elements; getItemCount and getItemViewType add it as one extra
 * position after the last element.
 */
public class AnalyticsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IBaseAnalListAdapter {

    /**
     * These view type values are passed from getItemViewType to onCreateViewHolder to choose the
     * layout and holder class.
     */
    private static final int VIEW_HEADER = 0;
    private static final int VIEW_ITEM = 1;
    private static final int VIEW_LOADING = 2;

    /**
     * Holds header and entry rows in display order. It stays null until the first diff is applied,
     * and it is replaced only in applyDiffResult on the main thread.
     */
    private ArrayList<AnalyticsListElement> elements;

    private LayoutInflater inflater;

    /**
     * While false, one progress row follows the elements; once true, the count equals
     * elements.size().
     */
    private boolean reachedLastPage = false;

    /**
     * Title colors for element directions, resolved once in initColors.
     */
    private int noChangeColor;
    private int upColor;
    private int downColor;

    /**
     * Each constructor sets only one of these two listeners, so the other stays null and bindClick
     * skips it.
     */
    private IAnalListAdapter analListAdapter;
    private IFavoritesListAdapter favoritesListAdapter;

    /**
     * Every update subscription is added here; disposing it cancels the running update and,
     * through doOnDispose, drops the queued ones.
     */
    private final CompositeDisposable disposables;

    // List updates run one at a time, so each one starts from the list the previous one applied.
    private final ArrayDeque<Runnable> pendingUpdates = new ArrayDeque<>();
    /**
     * True from the start of an update until its doFinally runs onUpdateFinished; while it is set,
     * runUpdate queues new updates instead of starting them.
     */
    private boolean updateRunning = false;

    private final StrongRecyclerView recyclerView;

    /**
     * Used when the list is shown with an IAnalListAdapter, which is the only listener told about
     * decorator changes and added items.
     */
    public AnalyticsRecyclerAdapter(LayoutInflater inflater,
                                    StrongRecyclerView recyclerView,
                                    IAnalListAdapter analListAdapter,
                                    CompositeDisposable disposables) {

        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.analListAdapter = analListAdapter;
        this.disposables = disposables;

        // Must run after recyclerView is assigned, because the colors are resolved through its
        // context.
        initColors();

    }

    public AnalyticsRecyclerAdapter(LayoutInflater inflater,
                                    StrongRecyclerView recyclerView,
                                    IFavoritesListAdapter favoritesListAdapter,
                                    CompositeDisposable disposables) {

        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.favoritesListAdapter = favoritesListAdapter;
        this.disposables = disposables;

        initColors();

    }

    /*-----------------------------------------------------------------------------------------*/

    // Тип элемента: 0 — заголовок с датой, 1 — обычный элемент
    private class AnalyticsDiffCallback extends DiffUtil.Callback {

        /**
         * Both lists are read from the computation thread while DiffUtil runs, so neither may be
         * changed until the diff is applied.
         */
        private final ArrayList<AnalyticsListElement> oldElements;
        private final ArrayList<AnalyticsListElement> newElements;

        AnalyticsDiffCallback(ArrayList<AnalyticsListElement> oldElements, ArrayList<AnalyticsListElement> newElements) {
            this.oldElements = oldElements;
            this.newElements = newElements;
        }

        /**
         * Lets computeDiff send the new list along with the diff result, so applyDiffResult
         * installs the same list the diff was computed against.
         */
        public ArrayList<AnalyticsListElement> getNewList() {
            return newElements;
        }

        /**
         * A null list counts as empty, so the first update diffs against zero rows and every new
         * row is reported as inserted.
         */
        @Override
        public int getOldListSize() {
            return oldElements != null ? oldElements.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return newElements != null ? newElements.size() : 0;
        }

        /**
         * Headers match by date and entries by id; a header and an entry never match, even when
         * they sit at the same position.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            if(oldElements.get(oldItemPosition).getElementType() == 0 &&
                    newElements.get(newItemPosition).getElementType() == 0) {
                return oldElements.get(oldItemPosition).getCreatedDate().equals(newElements.get(newItemPosition).getCreatedDate());
            }
            else if(oldElements.get(oldItemPosition).getElementType() == 1 &&
                    newElements.get(newItemPosition).getElementType() == 1) {
                return oldElements.get(oldItemPosition).getId().equals(newElements.get(newItemPosition).getId());
            }
            return false;
        }

        /**
         * For a header, equal dates mean equal content. An entry is redrawn only when its title,
         * time or date changes; changes to other fields such as pair or direction do not trigger a
         * rebind on their own.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            if(oldElements.get(oldItemPosition).getElementType() == 0 &&
                    newElements.get(newItemPosition).getElementType() == 0) {
                return oldElements.get(oldItemPosition).getCreatedDate().equals(newElements.get(newItemPosition).getCreatedDate());
            }
            if(oldElements.get(oldItemPosition).getElementType() == 1 &&
                    newElements.get(newItemPosition).getElementType() == 1) {
                return  oldElements.get(oldItemPosition).getTitle().equals(newElements.get(newItemPosition).getTitle())
                        && oldElements.get(oldItemPosition).getCreatedTime().equals(newElements.get(newItemPosition).getCreatedTime())
                        && oldElements.get(oldItemPosition).getCreatedDate().equals(newElements.get(newItemPosition).getCreatedDate());
            }
            return false;
        }

    }

    /*-----------------------------------------------------------------------------------------*/

    private ArrayList<AnalyticsListElement> insertDateHeaders(ArrayList<AnalyticsListElement> baseList, boolean insertAll) {

        // A null or empty input is returned as it is. Otherwise a new list is built, and the input
        // list itself is not changed.
        if (baseList != null && baseList.size() != 0) {

            ArrayList<AnalyticsListElement> output = new ArrayList<>();

            // Whole list: entries dated A, A, B become [header A, A1, A2, header B, B1], because
            // each entry is compared with the last entry added to output.
            if (insertAll) {

                for (int i = 0; i < baseList.size(); i++) {

                    if (i != 0 && (baseList.get(i).getCreatedDate().equals(output.get(output.size() - 1).getCreatedDate()))) { // если текущий элемент не первый и его дата равна дате прошлого
                        output.add(baseList.get(i));
                    }

                    else {
                        output.add(new AnalyticsListElement(baseList.get(i).getCreatedDate())); // заголовок только с датой
                        output.add(baseList.get(i));
                    }

                }
            }

            else {

                // При вставке отдельной страницы дата первого элемента сравнивается с датой последнего элемента старого списка

                // Если старых данных нет, список возвращается без изменений
                if (elements == null || elements.size() == 0) {
                    return baseList;
                }

                // Page mode: if the shown list ends with date A and the page holds A, B, B, the
                // output is [A1, header B, B1, B2], so a date that continues across pages does not
                // get a second header.
                for (int i = 0; i < baseList.size(); i++) {

                    if (i == 0 && (!elements.get(elements.size() - 1).getCreatedDate().equals(baseList.get(i).getCreatedDate()))) { // если текущий элемент первый (первый в текущей подстановке, но не всего списка) и дата текущего НЕ равна дате последнего в общем списке
                        output.add(new AnalyticsListElement(baseList.get(i).getCreatedDate()));
                        output.add(baseList.get(i));
                    }

                    else if (i == 0 && (elements.get(elements.size() - 1).getCreatedDate().equals(baseList.get(i).getCreatedDate()))) { // если текущий элемент первый (первый в текущей подстановке, но не всего списка) и дата текущего РАВНА дате последнего в общем списке
                        output.add(baseList.get(i));
                    }

                    else if (!baseList.get(i).getCreatedDate().equals(output.get(output.size()-1).getCreatedDate())) { // если текущий НЕ первый

                        // Later entries in the page are compared with the last entry already added
                        // to output, just as in whole-list mode.
                        output.add(new AnalyticsListElement(baseList.get(i).getCreatedDate()));
                        output.add(baseList.get(i));

                    }

                    else {
                        output.add(baseList.get(i));
                    }
                }

            }

            return output;

        } else return baseList;
    }

    /**
     * Position must be below elements.size(); the progress row position is never passed here.
     */
    private AnalyticsListElement getElement(int position) {
        return elements.get(position);
    }

    /*-----------------------------------------------------------------------------------------*/

    private AnalyticsDiffCallback createDiffCallback(ArrayList<AnalyticsListElement> newList) throws Exception {
        // Both factories capture elements at the moment map runs on the computation thread. This
        // is the list applied by the previous update, because runUpdate does not start a new
        // update until the previous one finishes.
        return new AnalyticsDiffCallback(elements, newList);
    }

    private AnalyticsDiffCallback createAppendDiffCallback(ArrayList<AnalyticsListElement> mergedList) throws Exception {
        return new AnalyticsDiffCallback(elements, mergedList);
    }

    /*-----------------------------------------------------------------------------------------*/

    private void emitGrouped(ArrayList<AnalyticsListElement> list, boolean insertAll, SingleEmitter<ArrayList<AnalyticsListElement>> e) throws Exception {
        // Runs on the computation thread because the chain uses subscribeOn, so grouping large
        // lists does not block the main thread.
        e.onSuccess(insertDateHeaders(list, insertAll));
    }

    private Single<ArrayList<AnalyticsListElement>> groupAsync(ArrayList<AnalyticsListElement> list, boolean insertAll) {
        return Single.create(e -> emitGrouped(list, insertAll, e));
    }

    private void emitAppended(ArrayList<AnalyticsListElement> toAppend, SingleEmitter<ArrayList<AnalyticsListElement>> e) throws Exception {
        // Copies the shown list before adding the page, so elements is not changed until
        // applyDiffResult replaces it. An empty copy is used when nothing has been shown yet.
        ArrayList<AnalyticsListElement> mergedList = elements != null ? new ArrayList<>(elements) : new ArrayList<>();
        mergedList.addAll(toAppend);
        e.onSuccess(mergedList);
    }

    private Single<ArrayList<AnalyticsListElement>> appendAsync(ArrayList<AnalyticsListElement> toAppend) {
        return Single.create(e -> emitAppended(toAppend, e));
    }

    /**
     * Only one update runs at a time. For example, if two pages arrive while the first list is
     * still diffing, both wait in FIFO order and each one starts from the list left by the one
     * before it.
     */
    private void runUpdate(Runnable update) {
        if (updateRunning) {
            pendingUpdates.add(update);
            return;
        }
        updateRunning = true;
        update.run();
    }

    /**
     * Called from doFinally on success, error or dispose, so one failed update does not stop the
     * queued ones from starting.
     */
    private void onUpdateFinished() {
        updateRunning = false;
        Runnable next = pendingUpdates.poll();
        if (next != null) runUpdate(next);
    }

    /*-----------------------------------------------------------------------------------------*/

    private Single<Pair<DiffUtil.DiffResult, ArrayList<AnalyticsListElement>>> computeDiff(AnalyticsDiffCallback callback) {
        // DiffUtil.calculateDiff runs on the computation thread here. The result is paired with
        // the new list so both reach the main thread together.
        return Single.create(e -> {
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
            e.onSuccess(new Pair<>(result, callback.getNewList()));
        });
    }

    private void applyDiffResult(Pair<DiffUtil.DiffResult, ArrayList<AnalyticsListElement>> pair) {

        // Анализируем нужно ли перерисовать декоратор

        boolean shouldMoveInsideDecorator = false;

        // A size change, including the change from no list to a first list, asks the listener to
        // update its decorator.
        if((elements == null ? 0 : elements.size()) != (pair.second == null ? 0 : pair.second.size())) {
            shouldMoveInsideDecorator = true;
        }

        // Must be read before elements is replaced, since it tells whether the progress row is
        // being shown for the first time.
        boolean firstList = elements == null;
        elements = pair.second;

        if(recyclerView != null && recyclerView.getLayoutManager() != null) {
            // The layout manager state is saved before the diff is dispatched and restored
            // afterward, so inserted or removed rows do not move the visible scroll position.
            Parcelable parcelable = recyclerView.getLayoutManager().onSaveInstanceState();
            // Diff positions only cover elements; ALUCorrectCallback wraps this adapter to receive
            // them.
            pair.first.dispatchUpdatesTo(new ALUCorrectCallback(this));
            // The first list brings the progress row below it as well.
            if (firstList && !reachedLastPage) notifyItemInserted(elements.size());
            recyclerView.getLayoutManager().onRestoreInstanceState(parcelable);
        }

        // Only the analytics listener is notified here; the favorites listener only gets click
        // events.
        IAnalListAdapter listener = analListAdapter;
        if(listener != null) {
            if(shouldMoveInsideDecorator) {listener.onRequireUpdateDecorator();}
            listener.onItemsAdded();
        }

    }

    /*-----------------------------------------------------------------------------------------*/

    private void initColors() {
        // The no-change color depends on MainApp.isNightMode at construction time; a later mode
        // change does not take effect until a new adapter is built.
        upColor = ContextCompat.getColor(recyclerView.getContext(), R.color.colorAnalyticsUpTitle);
        downColor = ContextCompat.getColor(recyclerView.getContext(), R.color.colorAnalyticsDownTitle);

        if(!MainApp.isNightMode()) {
            noChangeColor = ContextCompat.getColor(recyclerView.getContext(), R.color.colorAnalyticsNoChangeTitle);
        }

        else {
            noChangeColor = ContextCompat.getColor(recyclerView.getContext(), R.color.colorAnalyticsNoChangeTitleNight);
        }
    }

    /*-----------------------------------------------------------------------------------------*/

    @Override
    public void addAll(ArrayList<AnalyticsListElement> list) {

        // Replaces the whole list: headers are rebuilt for every entry and diffed against the
        // current rows. Errors are only logged, and the next queued update still starts.
        runUpdate(() -> disposables.add(groupAsync(list, true)
                .map(this::createDiffCallback)
                .flatMap(this::computeDiff)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(pendingUpdates::clear)
                .doFinally(this::onUpdateFinished)
                .subscribe(this::applyDiffResult, FileLogManager::e)));

    }

    @Override
    public void addToList(ArrayList<AnalyticsListElement> list) {

        // An empty or null page does not start an update and marks the last page instead, which
        // removes the progress row. A non-empty page is grouped against the shown list's last
        // date, appended to a copy of it, and diffed like addAll.
        if (list != null && list.size() != 0) {

            runUpdate(() -> disposables.add(groupAsync(list, false)
                    .flatMap(this::appendAsync)
                    .map(this::createAppendDiffCallback)
                    .flatMap(this::computeDiff)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnDispose(pendingUpdates::clear)
                    .doFinally(this::onUpdateFinished)
                    .subscribe(this::applyDiffResult, FileLogManager::e)));

        }

        else isLastPage(true);

    }

    @Override
    public int getItemCount() {

        // Before the first list is applied nothing is shown, not even the progress row;
        // applyDiffResult reports that row as inserted together with the first list.
        if (elements == null) return 0;

        else {

            int count = elements.size();
            return !reachedLastPage ? count + 1 : count;

        }

    }

    @Override
    public long getItemId(int position) {
        // The id comes from the element's hashCode and is only defined for element positions, not
        // the progress row.
        return getElement(position).hashCode();

    }

    @Override
    public int getItemViewType(int position) {

        if (position >= elements.size()) { // если в конце списка еще есть видимый элемент - он Progress

            return VIEW_LOADING;

        } else {

            // Type 0 is a header; every other element type is shown as an entry.
            if(getElement(position).getElementType() == 0) {
                return VIEW_HEADER;
            }
            else if(getElement(position).getElementType() == 1) {
                return VIEW_ITEM;
            }
            else return VIEW_ITEM;

        }

    }

    @Override
    public boolean getLastPage() {
        return reachedLastPage;
    }

    @Override
    public void isLastPage() {
        isLastPage(true);
    }

    @Override
    public void isLastPage(boolean flag) {

        // The progress row sits at position elements.size(); its removal is reported only on the
        // first change to true and only when elements is not empty. Setting the flag back to false
        // does not report an insertion.
        if (!reachedLastPage) { // если последняя страница еще не достигнута

            if (flag) { // если установлен флаг, говорящий о достижении последней страницы

                if (elements != null) { // если элементы вообще есть
                    int size = elements.size();
                    if (size > 0) notifyItemRemoved(elements.size());
                }

            }

        }

        // Set in every case, so a later getItemCount matches the reported change.
        reachedLastPage = flag;

    }

    /*-----------------------------------------------------------------------------------------*/

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Each branch checks the holder class and the view type, so a holder is filled only when
        // both agree; the progress holder has nothing to bind.
        if (holder instanceof HeaderViewHolder) {
            if(getItemViewType(position) == VIEW_HEADER) {
                ((HeaderViewHolder) holder).titleView.setText(getElement(position).getCreatedDate());
            }
        }

        if (holder instanceof ItemViewHolder) {

            if (getItemViewType(position) == VIEW_ITEM) {

                //---------Text---------//

                ((ItemViewHolder) holder).titleView.setText(Helper.escapeHtmlTags(getElement(position).getTitle()));
                ((ItemViewHolder) holder).timeView.setText(getElement(position).getCreatedTime());
                ((ItemViewHolder) holder).typeView.setText(getElement(position).getTypeText());
                // An empty pair hides both the pair text and its divider. Visibility is set only
                // when it differs from the current value, because a recycled holder may still hold
                // the state of another row.
                if(!getElement(position).getPair().equals("")) {
                    ((ItemViewHolder) holder).pairView.setText(getElement(position).getPair());
                    if(((ItemViewHolder) holder).pairView.getVisibility() != View.VISIBLE) {
                        ((ItemViewHolder) holder).pairView.setVisibility(View.VISIBLE);
                    }
                    if(((ItemViewHolder) holder).typeDividerView.getVisibility() != View.VISIBLE) {
                        ((ItemViewHolder) holder).typeDividerView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(((ItemViewHolder) holder).pairView.getVisibility() != View.GONE) {
                        ((ItemViewHolder) holder).pairView.setVisibility(View.GONE);
                    }
                    if(((ItemViewHolder) holder).typeDividerView.getVisibility() != View.GONE) {
                        ((ItemViewHolder) holder).typeDividerView.setVisibility(View.GONE);
                    }
                }

                //---------Color---------//
                switch (getElement(position).getDirection()) {

                    // Direction "0" uses the down color, "1" the no-change color and "2" the up
                    // color; any other value leaves the color the view already had.
                    case "0":
                        ((ItemViewHolder) holder).titleView.setTextColor(downColor);
                        break;

                    case "1":
                        ((ItemViewHolder) holder).titleView.setTextColor(noChangeColor);
                        break;

                    case "2":
                        ((ItemViewHolder) holder).titleView.setTextColor(upColor);
                        break;

                }

                ((ItemViewHolder) holder).bindClick(getElement(position).getId(), analListAdapter, favoritesListAdapter);

            }
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater passed to the constructor may be null; the parent's context is then used.
        if (inflater == null) inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VIEW_ITEM:
                return new ItemViewHolder(inflater.inflate(R.layout.anal_list_item, parent, false)); //Если ОБЫЧНЫЙ тип вернется ViewHolder обычного элемента
            case VIEW_LOADING:
                return new ProgressViewHolder(inflater.inflate(R.layout.list_progressbar, parent, false)); //Если PROGRESS тип вернется ViewHolder для Progress
            case VIEW_HEADER:
                return new HeaderViewHolder(inflater.inflate(R.layout.anal_list_header, parent, false)); //Если HEADER тип вернется ViewHolder для Header
        }

        // An unknown view type falls back to a header holder.
        return new HeaderViewHolder(inflater.inflate(R.layout.anal_list_header, parent, false));

    }

    /*-----------------------------------------------------------------------------------------*/

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        TextView titleView;
        TextView pairView;
        TextView timeView;
        TextView typeView;
        TextView typeDividerView;

        ItemViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;

            titleView = itemView.findViewById(R.id.title);
            pairView = itemView.findViewById(R.id.pair);
            timeView = itemView.findViewById(R.id.time);
            typeView = itemView.findViewById(R.id.type);
            typeDividerView = itemView.findViewById(R.id.typeDivider);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);

        }

        /**
         * Called on every bind, so the click listener always carries the id of the row bound last,
         * which matters when the holder is reused.
         */
        void bindClick(String id, IAnalListAdapter analListAdapter, IFavoritesListAdapter favoritesListAdapter) {

            rootView.setOnClickListener(view -> {
                if(analListAdapter != null) {
                    analListAdapter.onClickAnalyticsListElement(id);
                }
                if(favoritesListAdapter != null) {
                    favoritesListAdapter.onClickAnalyticsListElement(id);
                }
            });

        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView titleView;

        HeaderViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;

            titleView = itemView.findViewById(R.id.title);

        }
    }

    static class ProgressViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        ProgressViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;

        }

    }
    
}
