/*
 * Hosts a bottom navigation bar and one child fragment per sub-page, all placed in a single
 * wrapper container; only the selected child is shown and the others are hidden. After inflation
 * the presenter calls initPages, which first removes registered children that are added but not
 * init. It then builds one fragment per sub-page on the io scheduler and attaches them on the main
 * thread. Children are found by tags built from the identity hash of the presenter's sub-page
 * array plus their position. The selected index lives in the presenter, survives recreation
 * through the saved-state bundle, and routes tab selection, tab title clicks and toolbar updates
 * to the visible child.
 */
package com.wellelia.main.code.fragments.multiPageScreenFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.wellelia.main.R;
import com.wellelia.main.activity.HomeRouterActivity;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.fragments.multiPageScreenFragment.interfaces.IMultiPageScreenPresenter;
import com.wellelia.main.code.fragments.multiPageScreenFragment.interfaces.IMultiPageScreenView;
import com.wellelia.main.code.interfaces.IBottomNavigationActions;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.ContentPageItem;
import com.wellelia.main.code.utils.DataVersionControl;
import com.wellelia.main.code.utils.LPBuilder;
import com.wellelia.main.code.views.CHBottomNavigationView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MultiPageScreenView extends BaseViewFragment<IMultiPageScreenPresenter> implements IMultiPageScreenView, IBottomNavigationActions {
    public static final String MAIN_FRAGMENT_TAG = "MultiPageScreenFragment";

    /**
     * Generated once per instance; the inflated wrapper is given this id, and children are added
     * against it rather than against the layout id.
     */
    private final int wrapperViewId = Helper.generateViewId();
    private View rootView;
    /**
     * Set when a tab selection arrives before the current child can receive it; attachFragments
     * delivers it once to the selected child and clears it.
     */
    private boolean tabSelectPending = false;

    /**
     * The transaction is built only when the Single is subscribed; existingOnly chooses between
     * looking up fragments already registered under the tags and asking HomeRouterActivity for
     * them.
     */
    private Single<FragmentTransaction> createRemovalSingle(boolean existingOnly) {
        return Single.create(emitter -> fillRemovalTransaction(existingOnly, emitter));
    }

    private void restoreState(Bundle savedInstanceState) {
        // Only an index that was explicitly saved is restored; with no bundle the presenter keeps
        // its current index, which is 0 by default.
        if (savedInstanceState == null || !savedInstanceState.containsKey("selectedSubTab")) {
            return;
        }

        getPresenter().setPageSelectedIndex(savedInstanceState.getInt("selectedSubTab"));
    }

    private Single<Fragment[]> getExistingFragmentsSingle() {
        return Single.create(this::findExistingFragments);
    }

    private Single<Fragment[]> createSubPageFragmentsSingle() {
        return Single.create(this::buildSubPageFragments);
    }

    /**
     * Java arrays inherit identity hashCode, so the tag matches only while the presenter holds the
     * same array instance; an array hashing to 123 gives "MultiPageScreenSubPage:123:2" for index
     * 2.
     */
    private String getSubPageTag(int index) {
        return "MultiPageScreenSubPage:" + this.getPresenter().getSubPages().hashCode() + ":" + index;
    }

    /**
     * Builds the child fragments on the io scheduler and attaches them on the main thread;
     * failures are only logged, and the subscription is tracked in getDisposables().
     */
    private void loadSubPages() {
        getDisposables().add(
                createSubPageFragmentsSingle()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::attachFragments,
                                FileLogManager::e
                        )
        );
    }

    private void setupWrapperId() {
        // After this call the layout id no longer resolves, so the call must happen exactly once
        // per inflated rootView and before any child is added to wrapperViewId.
        rootView.findViewById(R.id.subPageFragmentsWrapper).setId(wrapperViewId);
    }

    /**
     * Collects, in index order, the children already registered under each sub-page tag and skips
     * missing ones, so the result can be shorter than the sub-page array, and its positions need
     * not match sub-page indexes.
     */
    private void findExistingFragments(SingleEmitter emitter) throws Exception {
        List<Fragment> existing = new ArrayList<>();

        for (int i = 0; i < getPresenter().getSubPages().length; i++) {
            String tag = getSubPageTag(i);
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(tag);

            if (fragment == null) {
                continue;
            }

            existing.add(fragment);
        }

        emitter.onSuccess(existing.toArray(new Fragment[0]));
    }

    /**
     * The array keeps sub-page order; attachFragments relies on this when it rebuilds each tag
     * from the position.
     */
    private void buildSubPageFragments(SingleEmitter emitter) throws Exception {
        ContentPageItem[] subPages = getPresenter().getSubPages();
        Fragment[] fragments = new Fragment[subPages.length];

        for (int i = 0; i < subPages.length; i++) {
            String tag = getSubPageTag(i);
            fragments[i] = HomeRouterActivity.getMenuItemFragment(
                    getActivity(),
                    tag,
                    subPages[i].getTabIndex(),
                    subPages[i].getWebPageConfig(),
                    subPages[i].getSubPages()
            );
        }

        emitter.onSuccess(fragments);
    }

    /**
     * commitNow applies the removals synchronously, so the removed children are no longer added
     * when loadSubPages attaches fragments under the same tags.
     */
    private void commitAndLoad(FragmentTransaction transaction) throws Exception {
        if (transaction != null) {
            transaction.commitNow();
        }

        loadSubPages();
    }

    /**
     * fillRemovalTransaction reports an empty removal set as an error, so this path is the
     * ordinary nothing-to-remove case and simply continues with loading.
     */
    private void onTransactionError(Throwable e) throws Exception {
        loadSubPages();
    }

    /**
     * Queues, in one transaction, an add for each child not yet added or a move of an
     * already-added child's view into the wrapper, then hides every child except the selected
     * index and shows that one.
     */
    private void attachFragments(Fragment[] fragments) throws Exception {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        for (int i = 0; i < fragments.length; i++) {
            String tag = getSubPageTag(i);
            Fragment fragment = fragments[i];

            // A child that is not yet added goes into the wrapper under its positional tag.
            if (!fragment.isAdded()) {
                transaction.add(wrapperViewId, fragment, tag);
            } else {
                View fragmentView = fragment.getView();
                ViewGroup oldParent = fragmentView != null ? (ViewGroup)fragmentView.getParent() : null;

                // An added child that has no view, or whose view has no parent, cannot be moved.
                // The whole pass is abandoned and the partly built transaction is dropped
                // uncommitted. A removal built from fresh getMenuItemFragment results is committed
                // instead, and loading starts again.
                if (fragmentView == null || oldParent == null) {
                    getDisposables().add(
                            createFreshRemovalSingle()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            this::commitAndReload,
                                            FileLogManager::e
                                    )
                    );

                    return;
                }

                // A view can have only one parent, so it is detached before it is added to the
                // current wrapper and stretched to fill it.
                oldParent.removeView(fragmentView);

                ((ViewGroup)rootView.findViewById(wrapperViewId)).addView(fragmentView, LPBuilder.getFrameLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
            }

            // Visibility follows the presenter's index: with index 1 and three children, children
            // 0 and 2 are hidden and child 1 is shown.
            if (getPresenter().getPageSelectedIndex() != i) {
                transaction.hide(fragment);
            } else {
                if (tabSelectPending) {
                    tabSelectPending = false;
                    ((BaseViewFragment)fragment).onTabSelected();
                }

                transaction.show(fragment);
            }
        }

        // Committing is skipped when nothing was queued.
        if (!transaction.isEmpty()) {
            transaction.commit();
        }
    }

    /**
     * fillRemovalTransaction never emits null; an empty removal arrives as an error, which this
     * chain only logs, so in that case no reload follows.
     */
    private void commitAndReload(FragmentTransaction transaction) throws Exception {
        if (transaction == null) {
            return;
        }

        transaction.commitNow();
        loadSubPages();
    }

    /**
     * With existingOnly, removes tagged children that are added, not already being removed and not
     * init. Otherwise it removes each fragment returned by getMenuItemFragment that is added and
     * not being removed. The transaction is emitted uncommitted, so the subscriber decides how and
     * when to commit it.
     */
    private void fillRemovalTransaction(boolean existingOnly, SingleEmitter emitter) throws Exception {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        ContentPageItem[] subPages = getPresenter().getSubPages();

        for (int i = 0; i < subPages.length; i++) {
            String tag = getSubPageTag(i);

            if (existingOnly) {
                BaseViewFragment fragment = (BaseViewFragment) (getActivity().getSupportFragmentManager().findFragmentByTag(tag));

                if (fragment != null && fragment.isAdded() && !fragment.isRemoving() && !fragment.isInit()) {
                    transaction.remove(fragment);
                }
            } else {
                Fragment fragment = HomeRouterActivity.getMenuItemFragment(
                        getActivity(),
                        tag,
                        subPages[i].getTabIndex(),
                        subPages[i].getWebPageConfig(),
                        subPages[i].getSubPages()
                );

                if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                    transaction.remove(fragment);
                }
            }
        }

        // An empty transaction is reported as an error rather than a success, which callers treat
        // as nothing to remove.
        if (!transaction.isEmpty()) {
            emitter.onSuccess(transaction);
        } else {
            emitter.onError(new Throwable("Nothing to remove"));
        }
    }

    private Single<FragmentTransaction> createFreshRemovalSingle() {
        return createRemovalSingle(false);
    }

    @Override
    public void initPages(ContentPageItem[] subPages) {
        CHBottomNavigationView bottomNavigationView = rootView.findViewById(R.id.bottomNavigationView);

        bottomNavigationView.setActions(this);
        bottomNavigationView.setItems(subPages);
        // The saved index is used only when isInit is true; otherwise the bar starts on the first
        // item.
        bottomNavigationView.setSelected(isInit() ? getPresenter().getPageSelectedIndex() : 0);

        // Removal runs before loading, and either outcome leads to loadSubPages through
        // commitAndLoad or onTransactionError.
        getDisposables().add(
                createRemovalSingle(true)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::commitAndLoad,
                                this::onTransactionError
                        )
        );
    }

    @Override
    public void onActiveTabClick(int pageIndex) {
        // pageIndex is not used; the click goes to the child at the presenter's index, and only
        // when that child exists and is init, added and visible.
        BaseViewFragment fragment = (BaseViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag(getSubPageTag(getPresenter().getPageSelectedIndex()));

        if (fragment == null || !fragment.isInit() || !fragment.isAdded() || !fragment.isVisible()) {
            return;
        }

        fragment.onTabTitleClick();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When isInit is false the fragment finishes itself and returns no view, so none of the
        // setup below runs.
        if (!isInit()) {
            finishFragment();
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_multi_page_screen, container, false);

        setHasOptionsMenu(true);
        // Order matters: restoreState sets the index before onViewCreated leads to initPages
        // reading it, and setupWrapperId must rename the wrapper before any child is added to
        // wrapperViewId.
        restoreState(savedInstanceState);
        setupWrapperId();
        getPresenter().onViewCreated();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (activityStillExist()) {
            // When DataVersionControl reports that an update is required for the value 14,
            // onResume is called directly on every child already registered under this screen's
            // tags.
            if(DataVersionControl.getInstance().updateRequired(14)) {
                getDisposables().add(
                        getExistingFragmentsSingle()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        fragments -> {
                                            // No registered children means nothing is resumed.
                                            if (fragments == null || fragments.length <= 0) {
                                                return;
                                            }

                                            for (Fragment fragment : fragments) {
                                                fragment.onResume();
                                            }
                                        },
                                        FileLogManager::e
                                )
                );
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same "selectedSubTab" key that restoreState reads.
        outState.putInt("selectedSubTab", getPresenter().getPageSelectedIndex());
    }

    @Override
    public void onSelectNavigationItem(int index) {
        // Selecting the current index again does nothing.
        if (getPresenter().getPageSelectedIndex() == index) {
            return;
        }

        BaseViewFragment oldFragment = (BaseViewFragment)(getActivity().getSupportFragmentManager().findFragmentByTag(getSubPageTag(getPresenter().getPageSelectedIndex())));
        BaseViewFragment newFragment = (BaseViewFragment)(getActivity().getSupportFragmentManager().findFragmentByTag(getSubPageTag(index)));

        // Children are swapped only when both are registered; the presenter index is updated in
        // any case, so a later attachFragments shows the right child.
        if (oldFragment != null && newFragment != null) {
            oldFragment.onTabUnselected();
            newFragment.onTabSelected();

            getActivity().getSupportFragmentManager().beginTransaction().hide(oldFragment).show(newFragment).commit();
        }

        getPresenter().setPageSelectedIndex(index);
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();

        // Without an activity, or when the current child is not registered yet, the selection is
        // kept in tabSelectPending until attachFragments can deliver it.
        if (!activityStillExist()) {
            tabSelectPending = true;
            return;
        }

        BaseViewFragment currentFragment = (BaseViewFragment)(getActivity().getSupportFragmentManager().findFragmentByTag(getSubPageTag(getPresenter().getPageSelectedIndex())));

        if(currentFragment != null){
            currentFragment.onTabSelected();
        } else {
            tabSelectPending = true;
        }
    }

    @Override
    public void toolbarUpdate() {
        super.toolbarUpdate();

        if (!activityStillExist()) {
            return;
        }

        // The current child refreshes its toolbar after this fragment does; nothing is queued if
        // the child is missing.
        BaseViewFragment currentFragment = (BaseViewFragment)(getActivity().getSupportFragmentManager().findFragmentByTag(getSubPageTag(getPresenter().getPageSelectedIndex())));

        if(currentFragment != null){
            currentFragment.toolbarUpdate();
        }
    }
}
