/*
 * Lists signal data by timeframe, one row per timeframe, each showing the timeframe name, a time
 * and one direction icon per indicator. loadElements copies the incoming map into an ordered map
 * and builds a keys array, and every per-row lookup goes from position to key to element through
 * that array. addAll reloads both and redraws the whole list, so the map and the array always
 * describe the same rows. Indicator values are turned into icons by setIndicatorImage.
 */
package com.wellelia.main.code.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.R;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.SignalsElement;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class SignalsInfoRecyclerAdapter extends RecyclerView.Adapter<SignalsInfoRecyclerAdapter.InfoViewHolder> {

    /**
     * Insertion order of this map fixes the row order; keys is built from it and indexed by
     * adapter position.
     */
    private LinkedHashMap<String, SignalsElement> elements;
    private String[] keys;
    private LayoutInflater inflater;

    static class InfoViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView titleView;
        TextView timeView;
        ImageView ma10Image;
        ImageView ma20Image;
        ImageView ma50Image;
        ImageView ma100Image;
        ImageView macdImage;
        ImageView bbandsImage;
        ImageView ichimokuImage;
        ImageView stochasticImage;
        ImageView williamsImage;
        ImageView zigzagImage;

        InfoViewHolder(View v) {
            super(v);
            rootView = v;
            titleView = v.findViewById(R.id.titleView);
            timeView = v.findViewById(R.id.timeView);
            ma10Image = v.findViewById(R.id.ma10Image);
            ma20Image = v.findViewById(R.id.ma20Image);
            ma50Image = v.findViewById(R.id.ma50Image);
            ma100Image = v.findViewById(R.id.ma100Image);
            macdImage = v.findViewById(R.id.macdImage);
            bbandsImage = v.findViewById(R.id.bbanImage);
            ichimokuImage = v.findViewById(R.id.ichiImage);
            stochasticImage = v.findViewById(R.id.stocImage);
            williamsImage = v.findViewById(R.id.willImage);
            zigzagImage = v.findViewById(R.id.zigzImage);
        }
    }

    public SignalsInfoRecyclerAdapter(HashMap<String, SignalsElement> elements) {
        loadElements(elements);
    }

    // Copies the known timeframes in fixed order, skipping any that are missing
    private void loadElements(HashMap<String, SignalsElement> elements) {
        this.elements = new LinkedHashMap<>();
        if(elements != null && elements.size() != 0) {
            if (elements.containsKey("m1")) {
                this.elements.put("m1", elements.get("m1"));
            }
            if (elements.containsKey("m5")) {
                this.elements.put("m5", elements.get("m5"));
            }
            if (elements.containsKey("m15")) {
                this.elements.put("m15", elements.get("m15"));
            }
            if (elements.containsKey("m30")) {
                this.elements.put("m30", elements.get("m30"));
            }
            if (elements.containsKey("h1")) {
                this.elements.put("h1", elements.get("h1"));
            }
            if (elements.containsKey("h4")) {
                this.elements.put("h4", elements.get("h4"));
            }
            if (elements.containsKey("d1")) {
                this.elements.put("d1", elements.get("d1"));
            }
            // keys must be rebuilt whenever elements is replaced, because getElement and getKey
            // index it by position.
            keys = this.elements.keySet().toArray(new String[0]);
        } else {
            keys = new String[0];
        }
    }

    /**
     * Values 1–3 select down icons, 4–6 up icons and 7 the right icon; any other value leaves the
     * view's current drawable as it is.
     */
    private void setIndicatorImage(int type, ImageView imageView) {
        switch (type) {
            case 1:
                imageView.setImageResource(R.drawable.ic_down1);
                break;
            case 2:
                imageView.setImageResource(R.drawable.ic_down2);
                break;
            case 3:
                imageView.setImageResource(R.drawable.ic_down3);
                break;
            case 4:
                imageView.setImageResource(R.drawable.ic_up1);
                break;
            case 5:
                imageView.setImageResource(R.drawable.ic_up2);
                break;
            case 6:
                imageView.setImageResource(R.drawable.ic_up3);
                break;
            case 7:
                imageView.setImageResource(R.drawable.ic_right1);
                break;
        }
    }

    private SignalsElement getElement(int position) {
        return elements.get(keys[position]);
    }

    private String getKey(int position) {
        return keys[position];
    }

    /**
     * Replaces the whole data set, so every row is invalidated rather than individual positions.
     */
    public void addAll(HashMap<String, SignalsElement> elements) {
        loadElements(elements);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Always equals keys.length after loadElements, since keys is taken from this map's key
        // set.
        return elements == null ? 0 : elements.size();
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the element's hashCode.
        return getElement(position).hashCode();
    }

    @Override
    public void onBindViewHolder(@NonNull InfoViewHolder holder, int position) {
        // The row title is the timeframe key in upper case, for example "m15" becomes "M15".
        holder.titleView.setText(getKey(position).toUpperCase());
        // The element's timezone-adjusted date is passed to Helper.formatDate together with a full
        // date-time pattern and an hours-minutes pattern.
        holder.timeView.setText(Helper.formatDate("yyyy-MM-dd HH:mm:ss", "HH:mm", getElement(position).getDateWithTimezone()));
        // Each of the ten indicator values is mapped to its own ImageView through
        // setIndicatorImage.
        setIndicatorImage(getElement(position).getMa10(), holder.ma10Image);
        setIndicatorImage(getElement(position).getMa20(), holder.ma20Image);
        setIndicatorImage(getElement(position).getMa50(), holder.ma50Image);
        setIndicatorImage(getElement(position).getMa100(), holder.ma100Image);
        setIndicatorImage(getElement(position).getMacd(), holder.macdImage);
        setIndicatorImage(getElement(position).getBbands(), holder.bbandsImage);
        setIndicatorImage(getElement(position).getIchimoku(), holder.ichimokuImage);
        setIndicatorImage(getElement(position).getStochastic(), holder.stochasticImage);
        setIndicatorImage(getElement(position).getWilliams(), holder.williamsImage);
        setIndicatorImage(getElement(position).getZigzag(), holder.zigzagImage);
    }

    @NonNull
    @Override
    public InfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is created once from the first parent's context and reused.
        if(inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // viewType is the layout id returned by getItemViewType, so it is inflated as is.
        View view = inflater.inflate(viewType, parent, false);
        return new InfoViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, and its resource id doubles as the view type.
        return R.layout.signals_info_list_item;
    }
}
