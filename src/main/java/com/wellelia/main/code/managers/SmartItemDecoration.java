/*
 * Draws horizontal divider drawables under RecyclerView children and adds extra space before the
 * first item or after the last one. getItemOffsets reserves room for each item in three steps. It
 * applies an optional bottom inset from dividerHeight, then edge spacing from the single
 * spacesType/spaceSize pair, then edge spacing from the parallel spacesSizes/spacesTypes arrays.
 * onDrawOver then paints a divider just below each attached child, filtered by the first,
 * pre-last, last, only-first and skip settings. The setters only change fields, so their effect
 * appears on the next layout or draw pass.
 */
package com.wellelia.main.code.managers;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.BuildConfig;
import com.wellelia.main.code.utils.LangUtilities;

public class SmartItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * May be null, in which case only lastDividerDrawable is drawn, and only under the last
     * attached child.
     */
    private final Drawable divider;

    /**
     * Bottom inset in pixels reserved under every item; 0 leaves outRect.bottom untouched. It is
     * independent of the drawable's intrinsic height, which onDrawOver uses for painting.
     */
    private int dividerSize;
    private int spaceSize;
    private boolean preLastDividerVisible = true;
    private boolean lastDividerVisible = true;
    private boolean firstDividerVisible = true;

    /**
     * When true, only the child at layout index 0 gets a divider, whatever its adapter position.
     */
    private boolean onlyFirstDivider = false;

    /**
     * Null when built with the array constructor, which disables the single-spacing branch of
     * getItemOffsets.
     */
    private SpacesTypeEnum spacesType;
    /**
     * Paired by index with spacesTypes; both arrays are used only when neither is null and their
     * lengths match.
     */
    private int[] spacesSizes;
    private SpacesTypeEnum[] spacesTypes;

    private Drawable lastDividerDrawable;

    /**
     * Adapter positions whose own divider, and the divider of the item before them, are not drawn.
     */
    private int[] skipItems;
    /**
     * 0 means disabled, so adapter position 0 cannot be skipped through this field.
     */
    private int skipItem = 0;


    public SmartItemDecoration(Drawable divider, int spaceSize, SpacesTypeEnum spacesType) {
        this.divider = divider;
        this.spaceSize = spaceSize;
        this.spacesType = spacesType;
    }

    public void dividerHeight(int dividerHeight) {
        this.dividerSize = dividerHeight;
    }

    public SmartItemDecoration(Drawable divider, int[] spacesSizes, SpacesTypeEnum[] spacesTypes) {
        this.divider = divider;
        this.spacesSizes = spacesSizes;
        this.spacesTypes = spacesTypes;
    }

    public SmartItemDecoration(Drawable divider) {
        this.divider = divider;
        this.spaceSize = 0;
        this.spacesType = SpacesTypeEnum.NONE;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Runs first for every item, so the edge branches below may overwrite this bottom with the
        // spacing or with 0.
        if (this.dividerSize != 0) {
            outRect.bottom = this.dividerSize;
        }
        if (this.spacesType != null) {
            // Last adapter item: with BOTTOM, spaceSize 16 and 10 items, item 9 gets bottom 16 and
            // every other side 0. RIGHT gives right 16 and bottom 0, which replaces any divider
            // inset.
            if ((this.spacesType == SpacesTypeEnum.RIGHT || this.spacesType == SpacesTypeEnum.BOTTOM) && parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = this.spacesType == SpacesTypeEnum.BOTTOM ? this.spaceSize : 0;
                outRect.top = 0;

                // Horizontal sides are mirrored when Helper.stringContain matches the current
                // language against BuildConfig.SUPPORTED_RTL_LANGUAGES.
                if (Helper.stringContain(LangUtilities.getLang(), BuildConfig.SUPPORTED_RTL_LANGUAGES)) {
                    outRect.right = 0;
                    outRect.left = this.spacesType == SpacesTypeEnum.RIGHT ? this.spaceSize : 0;
                } else {
                    outRect.right = this.spacesType == SpacesTypeEnum.RIGHT ? this.spaceSize : 0;
                    outRect.left = 0;
                }
            }

            // First adapter item: TOP sets only the top, and LEFT sets the left side (the right
            // side under RTL). Both clear the bottom.
            if ((this.spacesType == SpacesTypeEnum.TOP || this.spacesType == SpacesTypeEnum.LEFT) && parent.getChildAdapterPosition(view) == 0) {
                outRect.bottom = 0;
                outRect.top = this.spacesType == SpacesTypeEnum.TOP ? this.spaceSize : 0;

                if (Helper.stringContain(LangUtilities.getLang(), BuildConfig.SUPPORTED_RTL_LANGUAGES)) {
                    outRect.right = this.spacesType == SpacesTypeEnum.LEFT ? this.spaceSize : 0;
                    outRect.left = 0;
                } else {
                    outRect.right = 0;
                    outRect.left = this.spacesType == SpacesTypeEnum.LEFT ? this.spaceSize : 0;
                }
            }
        }

        // Pairs apply in order, and a later pair for the same end overwrites an earlier one. With
        // types {RIGHT, BOTTOM}, the last item ends with right 0 and bottom equal to the second
        // size. This branch has no RTL mirroring. A one-item list counts as both first and last.
        if (this.spacesTypes != null && this.spacesSizes != null && this.spacesTypes.length == this.spacesSizes.length) {
            for (int i = 0; i < this.spacesTypes.length; i++) {
                int currentSize = this.spacesSizes[i];
                SpacesTypeEnum currentType = this.spacesTypes[i];

                if ((currentType == SpacesTypeEnum.RIGHT || currentType == SpacesTypeEnum.BOTTOM) && parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                    outRect.bottom = currentType == SpacesTypeEnum.BOTTOM ? currentSize : 0;
                    outRect.right = currentType == SpacesTypeEnum.RIGHT ? currentSize : 0;
                }

                if ((currentType == SpacesTypeEnum.TOP || currentType == SpacesTypeEnum.LEFT) && parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = currentType == SpacesTypeEnum.TOP ? currentSize : 0;
                    outRect.left = currentType == SpacesTypeEnum.LEFT ? currentSize : 0;
                }
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Nothing can be drawn without either drawable.
        if (this.divider == null && this.lastDividerDrawable == null) return;

        // Dividers span the parent's width inside its horizontal padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            // Indices count attached children, not adapter positions. With 5 children on screen,
            // the last is i=4 and the pre-last is i=3. Without a main divider, only the last child
            // is drawn, using lastDividerDrawable.
            if ((this.divider == null && this.lastDividerDrawable != null && i != childCount - 1) || (this.onlyFirstDivider && i != 0) || (!this.firstDividerVisible && i == 0) || (!this.lastDividerVisible && i == childCount - 1) || (!this.preLastDividerVisible && i == childCount - 2)) {
                continue;
            }
            View child = parent.getChildAt(i);

            // Matching both the position and the position plus one hides dividers on both sides of
            // a skipped item. Skipping 3 suppresses the dividers under items 2 and 3.
            if ((this.skipItems != null && this.skipItems.length > 0) && (Helper.intArrayContains(this.skipItems, parent.getChildAdapterPosition(child) + 1) || Helper.intArrayContains(this.skipItems, parent.getChildAdapterPosition(child)))) {
                continue;
            }
            if (this.skipItem != 0 && (this.skipItem == parent.getChildAdapterPosition(child) + 1 || this.skipItem == parent.getChildAdapterPosition(child))) {
                continue;
            }

            Drawable drawable = (this.lastDividerDrawable != null && i == childCount - 1) ? this.lastDividerDrawable : this.divider;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            int top = child.getBottom() + lp.bottomMargin;
            int bottom = top + drawable.getIntrinsicHeight();

            drawable.setBounds(left, top, right, bottom);
            drawable.draw(c);
        }
    }

    public enum SpacesTypeEnum {
        TOP, BOTTOM, RIGHT, LEFT, NONE
    }

    public void setFirstDivider(boolean showingFirstDivider) {
        this.firstDividerVisible = showingFirstDivider;
    }

    public void setLastDivider(boolean showingLastDivider) {
        this.lastDividerVisible = showingLastDivider;
    }

    public void setPreLastDivider(boolean showingPreLastDivider) {
        this.preLastDividerVisible = showingPreLastDivider;
    }

    public void setOnlyFirstDivider(boolean bool) {
        this.onlyFirstDivider = bool;
    }

    public void setSkipItem(int skipItem) {
        this.skipItem = skipItem;
    }

    public void setSkipItems(int[] skipItems) {
        this.skipItems = skipItems;
    }

    /**
     * Unboxes each element; a null element throws NullPointerException.
     */
    public void setSkipItems(Integer[] skipItems) {
        int[] vals = new int[skipItems.length];
        for (int i = 0; i < skipItems.length; i++) {
            vals[i] = skipItems[i];
        }

        this.skipItems = vals;
    }

    /**
     * Also forces lastDividerVisible back to true, undoing an earlier setLastDivider(false).
     */
    public void setLastDivider(Drawable val) {
        this.lastDividerVisible = true;
        this.lastDividerDrawable = val;
    }
}
