/*
 * Fragment view for the More navigation tab. On creation it inflates a fixed layout and then
 * builds the menu content as a Single on an io thread. The content holds one row for each content
 * page after the first three, then each non-empty menu group with a divider, a title and one row
 * per item. The finished layout is added to the menu wrapper on the main thread, replacing the
 * wrapper's second child if there is one. Row clicks go to the presenter, which forwards them to
 * the router.
 */
package com.wellelia.main.code.fragments.navigationMoreFragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.fragments.navigationMoreFragment.interfaces.INavigationMorePresenter;
import com.wellelia.main.code.fragments.navigationMoreFragment.interfaces.INavigationMoreView;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.ContentPageItem;
import com.wellelia.main.code.objects.MenuItemElement;
import com.wellelia.main.code.objects.MenuItemGroupElement;
import com.wellelia.main.code.utils.AppConfig;
import com.wellelia.main.code.utils.LPBuilder;
import com.wellelia.main.code.views.MediumTextView;
import com.wellelia.main.code.views.NormalTextView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class NavigationMoreView extends BaseViewFragment<INavigationMorePresenter> implements INavigationMoreView {

    //region CONSTANTS

    public static final String MAIN_FRAGMENT_TAG = "NavigationMoreFragment";

    //endregion

    //region VARIABLES

    private View rootView;

    //endregion

    //region SET-UP AND PREPARATION

    public NavigationMoreView() {
        super();
    }

    //endregion

    //region NavigationMoreFragment INTERNAL METHODS

    private View createMenuItemView(final int iconResId, final int titleResId, @NonNull final View.OnClickListener listener) {
        // Builds one clickable menu row: a horizontal layout holding a 25dp tinted icon and a 13sp
        // title, each with a generated id, from resource ids and a click action the caller
        // supplies. The anonymous subclass reports no overlapping rendering, so Android can apply
        // alpha to the row directly instead of through an offscreen layer.
        final LinearLayout rootLayout = new LinearLayout(getContext()) {
            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }
        };
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setId(Helper.generateViewId());
        rootLayout.setLayoutParams(LPBuilder.getLinearLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rootLayout.setPadding(Helper.getDp(20),Helper.getDp(18),Helper.getDp(16),Helper.getDp(18));
        rootLayout.setBackgroundResource(R.drawable.menu_list_ripple);
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);
        rootLayout.setClickable(true);
        rootLayout.setFocusable(true);
        // The listener sits on the whole row, so a tap on the icon or the title also triggers it.
        rootLayout.setOnClickListener(listener);

        //add icon view
        final ImageView icon = new ImageView(getContext());
        icon.setId(Helper.generateViewId());
        icon.setLayoutParams(LPBuilder.getLinearLayout(Helper.getDp(25), Helper.getDp(25), Gravity.CENTER, 0, 0, 0, 0));
        // The icon has no description of its own; the row's title text is its label.
        icon.setContentDescription(null);
        Helper.setSmartImageDrawable(icon, iconResId);
        Helper.setVectorColor(icon, ContextCompat.getColor(getContext(), R.color.colorNavIcon));
        rootLayout.addView(icon);

        //add title label
        final NormalTextView title = new NormalTextView(getContext());
        title.setId(Helper.generateViewId());
        title.setLayoutParams(LPBuilder.getLinearLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                Helper.getDp(20), 0, 0, 0));
        title.setTextColor(ContextCompat.getColor(getContext(), R.color.colorNavText));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // The title is looked up by resource id here. An id of 0 makes getString throw, and during
        // buildContent that ends the whole build with an error.
        title.setTextInBg(getString(titleResId));
        rootLayout.addView(title);

        return rootLayout;
    }

    private Single<View> createContentSingle() {
        // buildContent declares Exception. Single.create sends anything it throws to the
        // subscriber's error callback instead of letting it escape.
        return Single.create(emitter -> buildContent(emitter));
    }

    private void loadContent() {
        // The wrapper is looked up now, on the main thread, and captured for the success callback.
        final LinearLayout rootLayout = rootView.findViewById(R.id.menuContentWrapperView);

        // The subscription is added to getDisposables(), so a pending build can be disposed
        // together with the fragment's other subscriptions.
        getDisposables().add(
                createContentSingle()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            contentView -> {
                                // The wrapper keeps its first child plus at most one built content
                                // view. With exactly two children, the old content at index 1 is
                                // removed before the new view is appended, so a rebuild turns
                                // [first, old] into [first, new]. With fewer children the content
                                // is simply appended.
                                if (rootLayout.getChildCount() == 2) {
                                    rootLayout.removeViewAt(1);
                                }
                                rootLayout.addView(contentView);
                            },
                            FileLogManager::e
                        )
        );
    }

    /**
     * Runs on an io scheduler thread. It creates every view with the fragment's context, reads
     * pages and groups from AppConfig, and emits the finished layout once through the emitter.
     */
    private void buildContent(@NonNull final SingleEmitter emitter) throws Exception {
        //create content layout and return a flow to Subscriber
        final LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setId(Helper.generateViewId());
        contentLayout.setLayoutParams(LPBuilder.getLinearLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                0, Helper.getDp(12), 0, Helper.getDp(12)));
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        //add items to menu from contentPages starting from index 3
        final ContentPageItem[] contentPages = AppConfig.instance().getContentPages();
        // Pages at indices 0 to 2 get no row here; rows start at index 3. With five pages, indices
        // 3 and 4 become rows; with three or fewer, none are added.
        if (contentPages.length > 3) {
            for (int i = 0; i < contentPages.length; i++) {
                if (i > 2) {
                    final ContentPageItem pageItem = contentPages[i];
                    // Each lambda captures its own pageItem, so every row reports the page it was
                    // built for.
                    contentLayout.addView(createMenuItemView(pageItem.getIconResId(), pageItem.getTitleResId(), v -> onPageItemClicked(pageItem, v)));
                }
            }
        }

        //add item groups
        final MenuItemGroupElement[] menuGroups = AppConfig.instance().getMenuGroups();
        for (MenuItemGroupElement menuGroup : menuGroups) {
            // A group with no items adds nothing, not even its divider or its title.
            if (menuGroup.getItems().length != 0) {
                //separator item
                final View separatorItem = new View(getContext());
                separatorItem.setId(Helper.generateViewId());
                separatorItem.setLayoutParams(LPBuilder.getLinearLayout(LinearLayout.LayoutParams.MATCH_PARENT, Helper.getDp(1),
                        0, Helper.getDp(12), 0, 0));
                Helper.setSmartBackgroundColor(separatorItem, ContextCompat.getColor(getContext(), R.color.colorNavMenuDivider));
                contentLayout.addView(separatorItem);

                //title label item
                final MediumTextView title = new MediumTextView(getContext());
                title.setId(Helper.generateViewId());
                title.setLayoutParams(LPBuilder.getLinearLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                        Helper.getDp(20), Helper.getDp(20), 0, Helper.getDp(20)));
                title.setTextColor(ContextCompat.getColor(getContext(), R.color.colorNavGroupTitle));
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                title.setTextInBg(getString(menuGroup.getTitle()));
                contentLayout.addView(title);

                //add items to group
                for (int i = 0; i < menuGroup.getItems().length; i++) {
                    final MenuItemElement menuElement = menuGroup.getItems()[i];
                    // The icon and label are resolved by name against the app package's drawable
                    // and string resources. A label name with no match gives 0, and getString then
                    // throws. That fails the whole build, so no content is added and the error
                    // goes to FileLogManager.e.
                    contentLayout.addView(createMenuItemView(
                            getResources().getIdentifier(menuElement.getIcon(), "drawable", getContext().getPackageName()),
                            getResources().getIdentifier(menuElement.getName(), "string", getContext().getPackageName()),
                            v -> onMenuItemClicked(menuElement, v)
                    ));
                }
            }
        }

        // Emitted only after every row is added. The layout is still detached here; the
        // main-thread callback attaches it.
        emitter.onSuccess(contentLayout);
    }

    //endregion

    //region NavigationMoreFragment CLICK LISTENERS

    private void onPageItemClicked(@NonNull final ContentPageItem pageItem, @NonNull final View v) {
        // Only the page is passed on; the presenter decides whether it reaches the router.
        getPresenter().onMoreTabClickPageItem(pageItem);
    }

    private void onMenuItemClicked(@NonNull final MenuItemElement menuItem, @NonNull final View v) {
        // Only the menu item is passed on; the presenter applies the same activity and router
        // check before routing.
        getPresenter().onMoreTabClickMenuItem(menuItem);
    }

    //endregion

    //region LIFECYCLE METHODS

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // A sub page restored without its presenter leaves; its multi-page screen adds a new one.
        if (!isInit()) {
            // Returning right after finishing keeps loadContent and the presenter call from
            // running for a fragment without a presenter.
            finishFragment();
            return null;
        }
        // Inflated without attaching, because the fragment framework attaches the returned view.
        // rootView must be set here, before loadContent reads the wrapper through it.
        rootView = inflater.inflate(R.layout.fragment_navigation_more, container,false);

        // Opts this fragment into options-menu callbacks.
        setHasOptionsMenu(true);

        //prepare views
        loadContent();

        //init views
        getPresenter().onViewCreated();

        return rootView;
    }

    //endregion

}
