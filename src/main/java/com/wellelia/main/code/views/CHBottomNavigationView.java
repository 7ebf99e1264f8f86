/*
 * Builds a horizontal row of equally wide tabs from ContentPageItem entries, each tab a vertical
 * container with an icon over a one-line label, optionally ending with a fixed More tab. setItems
 * turns the items into elements and rebuilds the child views; init does this at once with the
 * app's configured content pages unless the default_pages_pull attribute is false. Clicks and
 * setSelected record the selected id, recolor every tab through updateIconColors and report to the
 * IBottomNavigationActions listener. Taps do nothing until setActions has been called.
 */
package com.wellelia.main.code.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.wellelia.main.R;
import com.wellelia.main.code.interfaces.IBottomNavigationActions;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.CHBottomNavigationElement;
import com.wellelia.main.code.objects.ContentPageItem;
import com.wellelia.main.code.utils.AppConfig;

public class CHBottomNavigationView extends LinearLayout {
    /**
     * Id given to the More tab instead of a position, so listeners can tell it apart from page
     * tabs, whose ids are their positions 0 to 2.
     */
    public static final int MORE_TAB_INDEX = 999;

    private boolean pullDefaultPages = true;
    private boolean showMore = true;
    /**
     * Id of the active tab, or -1 before any selection; it is compared with element ids, not child
     * positions.
     */
    private int selected = -1;

    /**
     * Parallel to the child views: element i describes child i, and updateIconColors relies on
     * this to pair them.
     */
    private CHBottomNavigationElement[] elements;
    private IBottomNavigationActions actions;

    public CHBottomNavigationView(Context context) {
        super(context);
        init(context, null);
    }

    public CHBottomNavigationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.setOrientation(HORIZONTAL);

        // Both flags are read as raw booleans from the app namespace and default to true; they are
        // read before setItems below uses showMore.
        if (attrs != null && attrs.getAttributeCount() > 0) {
            this.pullDefaultPages = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "default_pages_pull", true);
            this.showMore = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "show_more", true);
        }

        if(this.pullDefaultPages)
            setItems(AppConfig.instance().getContentPages());
    }

    private void onItemClick(CHBottomNavigationElement item, View view) {
        // Without a listener the click is ignored entirely and the selection does not move.
        if(actions == null)
            return;

        // Tapping the tab that is already active only notifies onActiveTabClick, with no recolor.
        if(selected == item.getId()) {
            actions.onActiveTabClick(item.getId());
        } else {
            selected = item.getId();
            updateIconColors();
            actions.onSelectNavigationItem(item.getId());
        }
    }

    private void updateIconColors() {
        if(selected == -1)
            return;
        // Skips when the views do not pair one to one with the elements; each child is cast to the
        // container built by addItemView, with the icon at index 0 and the label at index 1.
        if(getChildCount() <= 0 || elements == null || elements.length != getChildCount())
            return;

        int activeColor = ContextCompat.getColor(getContext(), R.color.colorBottomNavActiveIcon);
        int inactiveColor = ContextCompat.getColor(getContext(), R.color.colorBottomNavInactiveIcon);

        // SRC_ATOP tints only the icon's drawn pixels, keeping its shape and transparency.
        PorterDuffColorFilter activeFilter = new PorterDuffColorFilter(activeColor, PorterDuff.Mode.SRC_ATOP);
        PorterDuffColorFilter inactiveFilter = new PorterDuffColorFilter(inactiveColor , PorterDuff.Mode.SRC_ATOP);

        for(int i=0; i<elements.length; i++) {
            LinearLayout container = (LinearLayout) getChildAt(i);

            ImageView icon = (ImageView) container.getChildAt(0);
            TextView text = (TextView) container.getChildAt(1);

            if(elements[i].getId() == selected) {
                text.setTextColor(activeColor);
                icon.setColorFilter(activeFilter);
            } else {
                text.setTextColor(inactiveColor);
                icon.setColorFilter(inactiveFilter);
            }
        }
    }

    private void addItemView(CHBottomNavigationElement item) {
        // Returning false from hasOverlappingRendering lets alpha changes draw without an
        // offscreen buffer.
        LinearLayout container = new LinearLayout(getContext()){
            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }
        };

        int id = Helper.generateViewId();
        container.setId(id);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setClickable(true);
        container.setFocusable(true);
        container.setBackgroundResource(R.drawable.bottom_navigation_item_bg);
        container.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        container.setPadding(0, Helper.getDp(8), 0, Helper.getDp(10)); // TOP 8, BOTTOM 10

        container.setOnClickListener(v -> onItemClick(item, v));

        ImageView icon = new ImageView(getContext());
        int iconId = Helper.generateViewId();
        icon.setId(iconId);

        icon.setContentDescription(null);
        icon.setImageDrawable(Helper.getDrawable(item.getIcon()));
        // icon size and top padding of the title depend on the icon
        int iconBottomMargin = 18;
        int textTopPadding = 6;
        // Picks the icon's square size in dp, held in iconBottomMargin, and the label's top
        // padding from the icon resource; for example ic_nav_amount gives a 16 by 16 icon over 6
        // dp padding, ic_nav_exchange gives 22 with 4, and any unlisted icon gives 28 with 2.
        switch (item.getIcon()) {
            case R.drawable.ic_nav_amount:
            case R.drawable.ic_nav_analytics:
                iconBottomMargin = 16;
                break;
            case R.drawable.ic_nav_market:
            case R.drawable.ic_nav_dividend:
            case R.drawable.ic_nav_interest:
            case R.drawable.ic_nav_video:
            case R.drawable.ic_nav_video_courses:
            case R.drawable.ic_nav_signals:
            case R.drawable.ic_nav_favorites:
            case R.drawable.ic_nav_strategy:
                break;
            case R.drawable.ic_nav_calendar:
            case R.drawable.ic_nav_holidays:
            case R.drawable.ic_customer_service:
            case R.drawable.ic_nav_user:
            case R.drawable.ic_info:
            case R.drawable.ic_chat:
            case R.drawable.ic_feature:
            case R.drawable.ic_buy_sell:
            case R.drawable.ic_nav_tech:
            case R.drawable.ic_nav_fund:
            case R.drawable.ic_help:
            case R.drawable.ic_news:
                textTopPadding = 4;
                break;
            case R.drawable.ic_nav_exchange:
            case R.drawable.ic_gamepad:
                iconBottomMargin = 22;
                textTopPadding = 4;
                break;
            default:
                iconBottomMargin = 28;
                textTopPadding = 2;
                break;
        }
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(Helper.getDp(iconBottomMargin), Helper.getDp(iconBottomMargin));
        container.addView(icon, iconParams);

        TextView text = new TextView(getContext());
        int textId = Helper.generateViewId();
        text.setId(textId);
        text.setText(item.getTitle());
        text.setPadding(Helper.getDp(6), Helper.getDp(textTopPadding), Helper.getDp(6), 0);
        text.setLines(1);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        container.addView(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Width 0 with weight 1 gives every tab an equal share of the row, whatever its label
        // length.
        addView(container, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
    }

    public int getSelected() {
        return selected;
    }

    public void setActions(IBottomNavigationActions actions) {
        this.actions = actions;
    }

    public void setItems(ContentPageItem[] items) {
        // With four or more items only the first three become tabs; for example six items with
        // showMore give ids 0, 1, 2 and 999, while two items give 0, 1 and 999. An empty array
        // leaves only More, or no tabs when showMore is false.
        if(items.length >= 4) {
            elements = new CHBottomNavigationElement[showMore ? 4 : 3];

            for(int i=0; i<3; i++) {
                elements[i] = new CHBottomNavigationElement(i, items[i].getIconResId(), items[i].getTitleResId());
            }

            if(showMore) {
                elements[3] = new CHBottomNavigationElement(MORE_TAB_INDEX, R.drawable.ic_menu_more, R.string.more);
            }
        } else if(items.length < 4) {
            elements = new CHBottomNavigationElement[(showMore ? 1 : 0) + items.length];

            for(int i=0; i<items.length; i++) {
                elements[i] = new CHBottomNavigationElement(i, items[i].getIconResId(), items[i].getTitleResId());
            }

            if(showMore) {
                elements[items.length] = new CHBottomNavigationElement(MORE_TAB_INDEX, R.drawable.ic_menu_more, R.string.more);
            }
        }

        // Old tabs are removed and selected is kept, so the new views carry no tint until the next
        // click or setSelected.
        if(getChildCount() > 0)
            removeAllViews();

        if(elements != null && elements.length > 0) {
            for(CHBottomNavigationElement item : elements) {
                addItemView(item);
            }
        }
    }

    /**
     * Unlike a click, this always notifies onSelectNavigationItem, even for the tab already
     * selected, and recolors at once if the views exist.
     */
    public void setSelected(int index) {
        this.selected = index;
        updateIconColors();

        if(actions != null)
            actions.onSelectNavigationItem(index);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
