/*
 * Shows signal recommendations for each pair in one of two modes. In list mode there is a title
 * row, then one row per pair showing its recommendation for the current timeframe. In grid mode a
 * single card shows the selected pair's recommendations for seven fixed timeframes. New data
 * enters through addAll: the diff is computed on a computation thread, then applied on the main
 * thread, where signalsMap and pairKeys are swapped together and updates are dispatched with
 * positions shifted past the title row. setTimeframe diffs the same map between the old and new
 * timeframe, and picker and row clicks are passed to the ISignalsListAdapter.
 */
package com.wellelia.main.code.adapters;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.MainApp;
import com.wellelia.main.R;
import com.wellelia.main.code.fragments.signalsListFragment.interfaces.ISignalsListAdapter;
import com.wellelia.main.code.interfaces.ISignalsAdapterActions;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.utils.MetatraderUtils;
import com.wellelia.main.code.managers.SmartItemDecoration;
import com.wellelia.main.code.objects.SignalsElement;
import com.wellelia.main.code.objects.SignalsListChoiceItem;
import com.wellelia.main.code.utils.ALUCorrectCallback;
import com.wellelia.main.code.views.StrongRecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Serves two layouts from one adapter. isGridView decides both the row count and the view type, so
 * any change to it must be followed by a full refresh, as setGridView does.
 */
public class SignalsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ISignalsAdapterActions
{
	/**
	 * View-type ids returned by getItemViewType and switched on in onCreateViewHolder. Each value
	 * must stay distinct.
	 */
	private static final class ViewType
	{
		static final int ITEM = 1;
		static final int TITLE = 2;
		static final int GRID_INFO = 228;
	}
	
	private final StrongRecyclerView recyclerView;
	private final int upColor;
	private final int noChangeColor;
	private final int downColor;
	private final CompositeDisposable disposables;
	private final ISignalsListAdapter listAdapter;
	/**
	 * Maps each pair key to that pair's elements, keyed by timeframe strings such as "m1". It is
	 * null until the first applyNewData, and getItemCount reports 0 until then.
	 */
	private LinkedHashMap<String, HashMap<String, SignalsElement>> signalsMap;
	/**
	 * Snapshot of signalsMap's keys in insertion order. It gives list rows positional access and
	 * is replaced together with signalsMap in applyNewData.
	 */
	private String[] pairKeys;
	private LayoutInflater layoutInflater;
	/**
	 * Feeds the horizontal list inside the grid card. It is created once in configureRecycler and
	 * then refilled with addAll whenever the selected pair or the data changes.
	 */
	private SignalsInfoRecyclerAdapter infoAdapter;
	
	private boolean isGridView;
	private String timeframe;
	/**
	 * Key of the pair shown in grid mode. It starts from preferences and is saved again in
	 * onPairSelected.
	 */
	private String selectedPair;
	
	public SignalsRecyclerAdapter(ComponentActivity activity,
			LayoutInflater inflater,
			StrongRecyclerView recyclerView,
			boolean isGridView,
			ISignalsListAdapter listAdapter,
			CompositeDisposable disposables)
	{
		this.layoutInflater = inflater;
		this.recyclerView = recyclerView;
		this.isGridView = isGridView;
		this.listAdapter = listAdapter;
		this.disposables = disposables;
		
		// Uses the stored picker choice if there is one; otherwise the default pair from
		// BasePreferencesManager.
		this.selectedPair = BasePreferencesManager.getString("SIGNALS_PICKER_PAIR", BasePreferencesManager.getDefaultSignalsPickerPair());
		
		// The stored timeframe falls back to "m1". That fallback matches the key the grid card
		// reads its title and pair from.
		if(this.timeframe == null)
			this.timeframe = BasePreferencesManager.getString("SIGNALS_TIMEFRAME", "m1");
		
		// Colors are resolved once here, not on every bind. The neutral color has a night variant
		// chosen by the current mode.
		upColor = ContextCompat.getColor(recyclerView.getContext(), R.color.colorAnalyticsUpTitle);
		if(!MainApp.isNightMode())
			noChangeColor = ContextCompat.getColor(recyclerView.getContext(), R.color.colorAnalyticsNoChangeTitle);
		else
			noChangeColor = ContextCompat.getColor(recyclerView.getContext(), R.color.colorAnalyticsNoChangeTitleNight);
		
		downColor = ContextCompat.getColor(recyclerView.getContext(), R.color.colorAnalyticsDownTitle);
	}
	
	/**
	 * Turns an adapter position into a pair key index by subtracting the title row. Position 1
	 * maps to pairKeys[0], so this is valid only for list-mode ITEM rows.
	 */
	private HashMap<String, SignalsElement> getElementsAt(int position)
	{
		return this.signalsMap.get(this.pairKeys[position - 1]);
	}
	
	private String getPairAt(int position)
	{
		return this.pairKeys[position - 1];
	}
	
	/**
	 * Makes the grid card's inner list ready. Every step is guarded or repeatable, so calling it
	 * on each bind leaves one decoration, one layout manager and one adapter in place.
	 */
	private void configureRecycler(ClassicViewHolder vh)
	{
		vh.pairRecyclerView.setPadding(0, Helper.getDp(8.0F), 0, 0);
		vh.pairRecyclerView.setHasFixedSize(false);
		vh.pairRecyclerView.setVerticalScrollBarEnabled(false);
		vh.pairRecyclerView.setItemAnimator(null);
		vh.pairRecyclerView.setLayoutAnimation(null);
		vh.pairRecyclerView.setClipToPadding(false);
		vh.pairRecyclerView.setNestedScrollingEnabled(false);
		
		// Without the count check, every rebind would add one more 20dp right spacing.
		if(vh.pairRecyclerView.getItemDecorationCount() == 0)
			vh.pairRecyclerView.addItemDecoration(new SmartItemDecoration(null, Helper.getDp(20.0F), SmartItemDecoration.SpacesTypeEnum.RIGHT));
		
		if(vh.pairRecyclerView.getLayoutManager() == null)
		{
			// A horizontal manager with predictive item animations turned off. This matches the
			// null item animator set above.
			LinearLayoutManager manager = new LinearLayoutManager(vh.rootView.getContext(), LinearLayoutManager.HORIZONTAL, false)
			{
				@Override
				public boolean supportsPredictiveItemAnimations()
				{
					return false;
				}
			};
			
			vh.pairRecyclerView.setLayoutManager(manager);
		}
		
		// The adapter is built from the selected pair's map at the moment of the first grid bind.
		// Later pair changes refill it through addAll instead of creating a new one.
		if(infoAdapter == null)
			infoAdapter = new SignalsInfoRecyclerAdapter(signalsMap.get(selectedPair));
		
		if(vh.pairRecyclerView.getAdapter() == null)
			vh.pairRecyclerView.setAdapter(infoAdapter);
	}
	
	/**
	 * Runs on the main thread with a diff that was computed against the previous signalsMap. The
	 * map has to be swapped before the updates are dispatched, because the notifications cause
	 * binds that read the new data.
	 */
	private void applyNewData(LinkedHashMap newList, DiffUtil.DiffResult result) throws Exception
	{
		this.signalsMap = newList;
		// The keys array is rebuilt in the same step as the map, so getElementsAt never pairs old
		// keys with new values.
		this.pairKeys = (String[]) newList.keySet().toArray(new String[this.signalsMap.size()]);
		
		if(recyclerView != null && recyclerView.getLayoutManager() != null)
		{
			// The scroll position is saved before the diff notifications and restored after them,
			// so inserts and moves do not leave the list scrolled elsewhere.
			Parcelable lmState = recyclerView.getLayoutManager().onSaveInstanceState();
			
			ALUCorrectCallback callback = new ALUCorrectCallback(this)
			{
				@Override
				public int onCorrect(int pos)
				{
					// In list mode the first row is the title, so positions are shifted by one
					if(!isGridView)
						return pos + 1;
					return pos;
				}
			};
			
			result.dispatchUpdatesTo(callback);
			recyclerView.getLayoutManager().onRestoreInstanceState(lmState);
		}
		
		// In grid mode the card's inner list is refreshed directly, because the outer diff only
		// describes list-mode rows.
		if(isGridView && infoAdapter != null)
			infoAdapter.addAll(this.signalsMap.get(selectedPair));
		
		if(listAdapter != null)
			listAdapter.onAddItemsFinish();
	}
	
	/**
	 * Called when computing or applying the diff fails. The error is logged and the list adapter
	 * is told the load failed, in place of onAddItemsFinish.
	 */
	private void onAddItemsError(Throwable th) throws Exception
	{
		FileLogManager.e(th);
		
		if(listAdapter != null)
			listAdapter.onAddItemsFail();
	}
	
	/**
	 * Callback from the picker dialog. Choosing the pair already selected does nothing. Otherwise
	 * it refreshes the inner list, rebinds position 0 (the only grid row) and saves the choice.
	 */
	private void onPairSelected(String title, String pair, String value)
	{
		if(selectedPair.equals(pair))
			return;
		
		selectedPair = pair;
		
		if(infoAdapter != null)
			infoAdapter.addAll(this.signalsMap.get(pair));
		
		notifyItemChanged(0);
		BasePreferencesManager.setString("SIGNALS_PICKER_PAIR", pair);
	}
	
	/**
	 * Dispatches a timeframe diff with the same title-row shift used in applyNewData. For example,
	 * diff position 2 becomes adapter position 3 in list mode.
	 */
	private void dispatchTimeframeUpdates(DiffUtil.DiffResult result) throws Exception
	{
		ALUCorrectCallback callback = new ALUCorrectCallback(this)
		{
			@Override
			public int onCorrect(int pos)
			{
				// In list mode the first row is the title, so positions are shifted by one
				if(!isGridView)
					return pos + 1;
				return pos;
			}
		};
		
		result.dispatchUpdatesTo(callback);
	}
	
	/**
	 * Sets one grid-card label from a raw recommendation. The matching is case-insensitive:
	 * "Active Sell" gives the active-sell text in the down color. When "buy" and "sell" both
	 * appear, buy wins because it is checked first. Text that matches no case leaves the view
	 * unchanged.
	 */
	private void setRecommendationText(String rawRec, TextView view)
	{
		String rec = rawRec.toLowerCase();
		if(rec.contains("active") && rec.contains("buy"))
		{
			view.setText(this.recyclerView.getContext().getResources().getString(R.string.active_buy));
			view.setTextColor(ContextCompat.getColor(this.recyclerView.getContext(), R.color.colorAnalyticsUpTitle));
		}
		else if(rec.contains("active") && rec.contains("sell"))
		{
			view.setText(this.recyclerView.getContext().getResources().getString(R.string.active_sell));
			view.setTextColor(ContextCompat.getColor(this.recyclerView.getContext(), R.color.colorAnalyticsDownTitle));
		}
		else if(!rec.contains("active") && rec.contains("buy"))
		{
			view.setText(this.recyclerView.getContext().getResources().getString(R.string.buy));
			view.setTextColor(ContextCompat.getColor(this.recyclerView.getContext(), R.color.colorAnalyticsUpTitle));
		}
		else if(!rec.contains("active") && rec.contains("sell"))
		{
			view.setText(this.recyclerView.getContext().getResources().getString(R.string.sell));
			view.setTextColor(ContextCompat.getColor(this.recyclerView.getContext(), R.color.colorAnalyticsDownTitle));
		}
		else if(rec.contains("neutral"))
		{
			view.setText(this.recyclerView.getContext().getResources().getString(R.string.neutral));
			view.setTextColor(ContextCompat.getColor(this.recyclerView.getContext(), R.color.colorAnalyticsNoChangeTitle));
		}
	}
	
	/**
	 * A null or empty map is ignored, so the current rows stay as they are. The diff is taken
	 * against the current signalsMap, and the timeframe used is the one at the moment the diff
	 * runs.
	 */
	public void addAll(LinkedHashMap<String, HashMap<String, SignalsElement>> list)
	{
		if(list == null || list.size() == 0)
			return;
		
		SignalsDiffCallback callback = new SignalsDiffCallback(this.signalsMap, list);
		
		// calculateDiff runs on the computation scheduler and the result is applied on the main
		// thread. Adding the subscription to the shared disposables lets the owner cancel it.
		disposables.add(Observable.just(callback).map(DiffUtil::calculateDiff)
				.subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> applyNewData(list, result),
						this::onAddItemsError));
	}
	
	@Override
	public int getItemCount()
	{
		// Grid mode always has one card. List mode has one row per pair plus the title row: 3
		// pairs give 4 rows.
		return (signalsMap == null) ? 0 : (isGridView ? 1 : signalsMap.size() + 1);
	}
	
	@Override
	public long getItemId(int position)
	{
		// In list mode the id is the hash of the pair's element map. In grid mode every id is 0,
		// since there is only one row.
		return (isGridView ? 0 : getElementsAt(position).hashCode());
	}
	
	@Override
	public int getItemViewType(int position)
	{
		if(isGridView)
			return ViewType.GRID_INFO;
		
		// Position 0 in list mode is always the title. All other positions are pair rows.
		return (position == 0) ? ViewType.TITLE : ViewType.ITEM;
	}
	
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		if(holder instanceof ListItemViewHolder && getItemViewType(position) == ViewType.ITEM)
		{
			ListItemViewHolder vh = (ListItemViewHolder) holder;
			
			// getElementsAt is called again at each use instead of being stored. An empty or
			// missing map falls through to showing the raw pair key as the title.
			if(getElementsAt(position) != null && getElementsAt(position).size() > 0)
			{
				// The first entry of the timeframe map supplies the pair and title. This works
				// even when the current timeframe is missing for this pair.
				SignalsElement element = getElementsAt(position).entrySet().iterator().next().getValue();
				
				Helper.setSignalsImages(element.getPairTitle(), element.getPair(), vh.pairLeftImage, vh.pairRightImage);
				
				// When the pair has no element for the current timeframe, the recommendation is
				// hidden. Visibility is only changed when it differs from the current state.
				if(getElementsAt(position).containsKey(this.timeframe))
				{
					if(vh.recommendationView.getVisibility() != View.VISIBLE)
						vh.recommendationView.setVisibility(View.VISIBLE);
					
					vh.favouriteIcon.setVisibility(getElementsAt(position).get(this.timeframe).isFavorite() ? View.VISIBLE : View.GONE);
					
					// Same matching order as setRecommendationText, but with the colors cached at
					// construction, including the night-mode neutral color.
					String rec = getElementsAt(position).get(this.timeframe).getRecommendation().toLowerCase();
					if(rec.contains("active") && rec.contains("buy"))
					{
						vh.recommendationView.setText(vh.recommendationView.getResources().getString(R.string.active_buy));
						vh.recommendationView.setTextColor(upColor);
					}
					else if(rec.contains("active") && rec.contains("sell"))
					{
						vh.recommendationView.setText(vh.recommendationView.getResources().getString(R.string.active_sell));
						vh.recommendationView.setTextColor(downColor);
					}
					else if(!rec.contains("active") && rec.contains("buy"))
					{
						vh.recommendationView.setText(vh.recommendationView.getResources().getString(R.string.buy));
						vh.recommendationView.setTextColor(upColor);
					}
					else if(!rec.contains("active") && rec.contains("sell"))
					{
						vh.recommendationView.setText(vh.recommendationView.getResources().getString(R.string.sell));
						vh.recommendationView.setTextColor(downColor);
					}
					else if(rec.contains("neutral"))
					{
						vh.recommendationView.setText(vh.recommendationView.getResources().getString(R.string.neutral));
						vh.recommendationView.setTextColor(noChangeColor);
					}
				}
				else if(vh.recommendationView.getVisibility() != View.GONE)
					vh.recommendationView.setVisibility(View.GONE);
				
				vh.titleView.setText(element.getPairTitle());
			}
			else
				vh.titleView.setText(getPairAt(position));
			
			vh.bindItemClick(getElementsAt(position), this.timeframe, listAdapter);
		}
		
		if(holder instanceof ClassicViewHolder && getItemViewType(position) == ViewType.GRID_INFO)
		{
			ClassicViewHolder vh = (ClassicViewHolder) holder;
			vh.headerView.setVisibility(View.GONE);
			
			// If the saved pair is missing from the new data, the first key is used and stored in
			// selectedPair, so later picker calls agree with what the card shows.
			String selected;
			if(this.signalsMap.containsKey(this.selectedPair))
				selected = this.selectedPair;
			else
			{
				String[] keys = this.signalsMap.keySet().toArray(new String[0]);
				selected = keys.length > 0 ? keys[0] : "";
				this.selectedPair = selected;
			}
			
			HashMap<String, SignalsElement> map = this.signalsMap.get(selected);
			if(map == null)
				return;
			
			// The title and the button pair come from the "m1" element. The seven labels below
			// expect an entry for each of their fixed timeframe keys.
			if(map.containsKey("m1"))
				vh.pairTitleView.setText(map.get("m1").getPairTitle());
			
			configureRecycler(vh);
			
			// One label per fixed timeframe. The views come from the holder in the same order.
			setRecommendationText(map.get("m1").getRecommendation(), vh.m1RecView);
			setRecommendationText(map.get("m5").getRecommendation(), vh.m5RecView);
			setRecommendationText(map.get("m15").getRecommendation(), vh.m15RecView);
			setRecommendationText(map.get("m30").getRecommendation(), vh.m30RecView);
			setRecommendationText(map.get("h1").getRecommendation(), vh.h1RecView);
			setRecommendationText(map.get("h4").getRecommendation(), vh.h4RecView);
			setRecommendationText(map.get("d1").getRecommendation(), vh.d1RecView);
			
			// The wrapper is cleared first so that rebinds do not stack buttons. A button is added
			// only when MetatraderUtils returns one for the letters-only pair.
			vh.metatraderButtonWrapper.removeAllViews();
			FrameLayout metaTraderButton = MetatraderUtils.getMTButtonView(vh.rootView.getContext(), Helper.getOnlyLetters(map.get("m1").getPair()));
			if(metaTraderButton != null)
			{
				metaTraderButton.setOnClickListener(v -> listAdapter.onMTButtonClick(map.get("m1").getPair()));
				vh.metatraderButtonWrapper.addView(metaTraderButton);
			}
			
			// The click listener is rebound on every bind, so it always carries the current
			// position.
			vh.bindPickerClick(position, this);
		}
	}
	
	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		// Handles a null inflater passed to the constructor by taking it from the parent's
		// context.
		if(this.layoutInflater == null)
			this.layoutInflater = LayoutInflater.from(parent.getContext());
		
		switch(viewType)
		{
			case ViewType.ITEM:
			{
				View view = this.layoutInflater.inflate(R.layout.signals_list_item, parent, false);
				
				return new ListItemViewHolder(view);
			}
			case ViewType.TITLE:
			{
				View view = this.layoutInflater.inflate(R.layout.signals_title_item, parent, false);
				
				return new TitleViewHolder(view);
			}
			
			case ViewType.GRID_INFO:
			{
				View view = this.layoutInflater.inflate(R.layout.signals_classic_view, parent, false);
				
				return new ClassicViewHolder(view);
			}
			
			// An unknown view type falls back to the title layout, so no null holder is ever
			// returned.
			default:
			{
				View view = this.layoutInflater.inflate(R.layout.signals_title_item, parent, false);
				
				return new TitleViewHolder(view);
			}
		}
	}
	
	@Override
	public void onGridPickerButtonClick(int pos, RecyclerView.ViewHolder vh)
	{
		// Only ClassicViewHolder calls this, through bindPickerClick, so the cast matches the
		// holder that sent it.
		ClassicViewHolder holder = ((ClassicViewHolder) vh);
		
		if(this.signalsMap == null || this.signalsMap.size() == 0)
			return;
		
		SignalsListChoiceItem[] objects = new SignalsListChoiceItem[this.signalsMap.size()];
		Object[] keys = this.signalsMap.keySet().toArray(new String[0]);
		
		int defaultIndex = 0;
		// Builds one choice per pair from its "m1" element. The default index is the pair whose m1
		// pair equals selectedPair, and stays 0 if none matches. A key whose map is null leaves a
		// null slot in the array.
		for(int i = 0; keys.length > i; i++)
			if(this.signalsMap.get(keys[i]) != null)
			{
				objects[i] = new SignalsListChoiceItem(this.signalsMap.get(keys[i]).get("m1").getPair(),
						this.signalsMap.get(keys[i]).get("m1").getPairTitle(),
						this.signalsMap.get(keys[i]).get("m1").getPair(),
						this.signalsMap.get(keys[i]).get("m1").getPair().equals(selectedPair));
				
				if(objects[i].isSelected())
					defaultIndex = i;
			}
		
		if(listAdapter != null)
			listAdapter.showSignalPickerDialog(holder.rootView.getContext(), holder.rootView.getResources().getString(R.string.signals), objects, defaultIndex, this::onPairSelected);
	}
	
	/**
	 * A mode change alters both the row count and the view types, so the whole dataset is rebound
	 * rather than diffed.
	 */
	public void setGridView(boolean gridView)
	{
		this.isGridView = gridView;
		notifyDataSetChanged();
		
		// The inner list is refreshed only if the card's adapter has already been created by an
		// earlier grid bind.
		if(isGridView && infoAdapter != null && this.signalsMap != null)
			infoAdapter.addAll(this.signalsMap.get(selectedPair));
	}
	
	/**
	 * The field is updated before the diff is computed. Rows rebound by the dispatch therefore
	 * show the new timeframe, and later addAll diffs compare elements for it.
	 */
	public void setTimeframe(String timeframe)
	{
		String oldTf = this.timeframe;
		this.timeframe = timeframe;
		
		if(this.signalsMap != null && this.signalsMap.size() > 0)
			disposables.add(Observable.just(new TimeframeDiffCallback(this.signalsMap, oldTf, timeframe)).map(DiffUtil::calculateDiff)
					.subscribeOn(Schedulers.computation())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(this::dispatchTimeframeUpdates,
							FileLogManager::e));
	}
	
	/**
	 * Compares two versions of the pair map row by row, using only each pair's element for the
	 * current timeframe. Every pair in both maps must have that timeframe, or the lookups return
	 * null.
	 */
	private class SignalsDiffCallback extends DiffUtil.Callback
	{
		private final LinkedHashMap<String, HashMap<String, SignalsElement>> oldMap;
		private final LinkedHashMap<String, HashMap<String, SignalsElement>> newMap;
		
		private final String[] newKeys;
		private final String[] oldKeys;
		
		SignalsDiffCallback(LinkedHashMap<String, HashMap<String, SignalsElement>> oldMap, LinkedHashMap<String, HashMap<String, SignalsElement>> newMap)
		{
			this.oldMap = oldMap;
			this.newMap = newMap;
			
			// With no old map both key arrays are empty. The old size is then 0, so the diff
			// reports the new rows as insertions.
			newKeys = (oldMap != null) ? newMap.keySet().toArray(new String[newMap.size()]) : new String[0];
			oldKeys = (oldMap != null) ? oldMap.keySet().toArray(new String[oldMap.size()]) : new String[0];
		}
		
		/**
		 * Reads the outer timeframe field when the diff runs, not a copy taken at construction.
		 */
		private SignalsElement getNewElement(int newPos)
		{
			return this.newMap.get(this.newKeys[newPos]).get(timeframe);
		}
		
		private SignalsElement getOldElement(int oldPos)
		{
			return this.oldMap.get(this.oldKeys[oldPos]).get(timeframe);
		}
		
		@Override
		public int getOldListSize()
		{
			return (this.oldMap != null) ? this.oldMap.size() : 0;
		}
		
		@Override
		public int getNewListSize()
		{
			return (this.newMap != null) ? this.newMap.size() : 0;
		}
		
		@Override
		public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
		{
			// A row is the same item when both pair and id match. An id change for the same pair
			// is treated as a remove plus an insert.
			return this.getNewElement(newItemPosition).getPair().equals(this.getOldElement(oldItemPosition).getPair()) && this.getNewElement(newItemPosition).getId().equals(this.getOldElement(oldItemPosition).getId());
		}
		
		@Override
		public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
		{
			// A row is redrawn when the recommendation, title, timezone date or favourite flag
			// changes.
			return this.getNewElement(newItemPosition).getRecommendation().equals(this.getOldElement(oldItemPosition).getRecommendation()) &&
					this.getNewElement(newItemPosition).getPairTitle().equals(this.getOldElement(oldItemPosition).getPairTitle()) &&
					this.getNewElement(newItemPosition).getDateWithTimezone().equals(this.getOldElement(oldItemPosition).getDateWithTimezone()) &&
					this.getNewElement(newItemPosition).isFavorite() == this.getOldElement(oldItemPosition).isFavorite();
		}
	}
	
	/**
	 * Diffs a single map against itself while the timeframe changes. Positions line up one to one,
	 * so the only possible result is a change notification for a row.
	 */
	private class TimeframeDiffCallback extends DiffUtil.Callback
	{
		private final LinkedHashMap<String, HashMap<String, SignalsElement>> map;
		private final String oldTimeframe;
		private final String newTimeframe;
		private final String[] keys;
		
		TimeframeDiffCallback(LinkedHashMap<String, HashMap<String, SignalsElement>> map, String oldTimeframe, String newTimeframe)
		{
			this.oldTimeframe = oldTimeframe;
			this.newTimeframe = newTimeframe;
			this.map = map;
			
			// One key array serves both sides, because the rows do not move during a timeframe
			// switch.
			this.keys = (map != null) ? map.keySet().toArray(new String[map.size()]) : new String[0];
		}
		
		private SignalsElement getNewElement(int newPos)
		{
			return this.map.get(keys[newPos]).get(this.newTimeframe);
		}
		
		private SignalsElement getOldElement(int oldPos)
		{
			return this.map.get(keys[oldPos]).get(this.oldTimeframe);
		}
		
		@Override
		public int getOldListSize()
		{
			return (this.map != null) ? this.map.size() : 0;
		}
		
		@Override
		public int getNewListSize()
		{
			return (this.map != null) ? this.map.size() : 0;
		}
		
		@Override
		public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
		{
			// Old and new elements of the same pair match on pair and title, so no moves are
			// produced.
			return this.getNewElement(newItemPosition).getPair().equals(this.getOldElement(oldItemPosition).getPair()) &&
					this.getNewElement(newItemPosition).getPairTitle().equals(this.getOldElement(oldItemPosition).getPairTitle());
		}
		
		@Override
		public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
		{
			// Only a differing recommendation causes a rebind. For example, going from m1 to m5
			// rebinds a pair whose m1 says buy and whose m5 says sell.
			return this.getNewElement(newItemPosition).getRecommendation().equals(this.getOldElement(oldItemPosition).getRecommendation());
		}
	}
	
	/**
	 * Holder for one list row: title, recommendation text, the two pair images and a favourite
	 * marker.
	 */
	static class ListItemViewHolder extends RecyclerView.ViewHolder
	{
		View rootView;
		TextView titleView;
		TextView recommendationView;
		ImageView pairLeftImage;
		ImageView pairRightImage;
		ImageView favouriteIcon;
		
		ListItemViewHolder(@NonNull View itemView)
		{
			super(itemView);
			
			this.rootView = itemView;
			
			this.favouriteIcon = itemView.findViewById(R.id.favourite);
			this.titleView = itemView.findViewById(R.id.title);
			this.pairLeftImage = itemView.findViewById(R.id.pairLeftImage);
			this.pairRightImage = itemView.findViewById(R.id.pairRightImage);
			this.recommendationView = itemView.findViewById(R.id.recommendation);
		}
		
		/**
		 * The listener holds on to the map and timeframe passed at bind time. Each bind therefore
		 * replaces it, so clicks never act on stale data.
		 */
		void bindItemClick(HashMap<String, SignalsElement> map, String timeframe, ISignalsListAdapter adapter)
		{
			this.rootView.setOnClickListener(v ->
			{
				// As in the bind, the first entry supplies the title, since the pair may lack this
				// timeframe.
				if(adapter != null && map != null && map.size() > 0)
					adapter.onClickSignalsElement(map.values().iterator().next().getPairTitle(), map);
			});
		}
	}
	
	static class TitleViewHolder extends RecyclerView.ViewHolder
	{
		TitleViewHolder(@NonNull View itemView)
		{
			super(itemView);
		}
	}
	
	/**
	 * Holder for the single grid card. It holds the pair picker, the inner info list, seven
	 * timeframe labels and the wrapper for the extra button.
	 */
	static class ClassicViewHolder extends RecyclerView.ViewHolder
	{
		View rootView;
		TextView pairTitleView;
		StrongRecyclerView pairRecyclerView;
		LinearLayout pickerButton;
		LinearLayout headerView;
		
		TextView m1RecView;
		TextView m5RecView;
		TextView m15RecView;
		TextView m30RecView;
		TextView h1RecView;
		TextView h4RecView;
		TextView d1RecView;
		FrameLayout metatraderButtonWrapper;
		
		ClassicViewHolder(View itemView)
		{
			super(itemView);
			
			this.rootView = itemView;
			this.headerView = itemView.findViewById(R.id.signals_header_view);
			this.pairTitleView = itemView.findViewById(R.id.signalsPickerPairTitle);
			this.pickerButton = itemView.findViewById(R.id.signalsPickerButton);
			this.pairRecyclerView = itemView.findViewById(R.id.recycler_layout);
			this.metatraderButtonWrapper = itemView.findViewById(R.id.metatraderButtonWrapper);
			
			this.m1RecView = itemView.findViewById(R.id.m1_rec);
			this.m5RecView = itemView.findViewById(R.id.m5_rec);
			this.m15RecView = itemView.findViewById(R.id.m15_rec);
			this.m30RecView = itemView.findViewById(R.id.m30_rec);
			this.h1RecView = itemView.findViewById(R.id.h1_rec);
			this.h4RecView = itemView.findViewById(R.id.h4_rec);
			this.d1RecView = itemView.findViewById(R.id.d1_rec);
		}
		
		/**
		 * The position passed in is given back to the adapter together with this holder, so the
		 * picker handler can read views from the card that was clicked.
		 */
		void bindPickerClick(int pos, ISignalsAdapterActions adapter)
		{
			this.pickerButton.setOnClickListener(v -> this.onPickerClick(adapter, pos, v));
		}
		
		private void onPickerClick(ISignalsAdapterActions adapter, int pos, View v)
		{
			adapter.onGridPickerButtonClick(pos, this);
		}
	}
}
