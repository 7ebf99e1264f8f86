/*
 * Fragment showing one interest-rate entry: the bank title, the rate, a country flag with the
 * localized country name, a reformatted modification date, and a list of its history rows.
 * onCreateView inflates the layout, binds the widgets into a two-slot visibility manager (content
 * and error) and sets up the list. It then asks the presenter for data, which calls back into
 * setData or showError. Any exception while filling the fields switches to the error slot instead
 * of propagating.
 */
package com.wellelia.main.code.fragments.interestInfoFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.adapters.InterestInfoRecyclerAdapter;
import com.wellelia.main.code.fragments.interestInfoFragment.interfaces.IInterestInfoPresenter;
import com.wellelia.main.code.fragments.interestInfoFragment.interfaces.IInterestInfoView;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.SmartItemDecoration;
import com.wellelia.main.code.managers.ViewVisibilityManager;
import com.wellelia.main.code.objects.InterestListElement;
import com.wellelia.main.code.views.StrongRecyclerView;

import java.util.Locale;

public class InterestInfoView extends BaseViewFragment<IInterestInfoPresenter> implements IInterestInfoView {
    public static final String MAIN_FRAGMENT_TAG = "InterestInfoFragment";

    private View rootView;

    private ViewVisibilityManager visibilityManager;

    private InterestInfoRecyclerAdapter adapter;

    private TextView titleView, rateView, countryView, dateView, errorTitleView, emptyListView;
    private ImageView flagView;

    // ========== INIT ========================================================

    private void setupRecyclerView(LayoutInflater inflater) {
        // The list keeps a fixed size and has item and layout animations removed, so updates
        // redraw without animating.
        StrongRecyclerView recyclerView = rootView.findViewById(R.id.interestRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);
        recyclerView.setNestedScrollingEnabled(true);

        // No divider drawable (null); the two parallel arrays pair 8dp with TOP and 8dp with
        // BOTTOM spacing around rows.
        recyclerView.addItemDecoration(new SmartItemDecoration(
                null,
                new int[]{Helper.getDp(8.0F), Helper.getDp(8.0F)},
                new SmartItemDecoration.SpacesTypeEnum[]{SmartItemDecoration.SpacesTypeEnum.TOP, SmartItemDecoration.SpacesTypeEnum.BOTTOM}
        ));

        // Predictive item animations are turned off to match the null item animator set above.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };

        recyclerView.setLayoutManager(layoutManager);

        // The adapter is kept on the fragment instance, so it is built only once and reattached to
        // each newly inflated RecyclerView.
        if (adapter == null) {
            adapter = new InterestInfoRecyclerAdapter(inflater, recyclerView, getDisposables());
        }

        recyclerView.setAdapter(adapter);
    }

    private void bindViews() {
        NestedScrollView scrollView = rootView.findViewById(R.id.scrollView);

        dateView = rootView.findViewById(R.id.date);
        flagView = rootView.findViewById(R.id.flag);
        countryView = rootView.findViewById(R.id.country);
        titleView = rootView.findViewById(R.id.title);
        rateView = rootView.findViewById(R.id.rate);
        emptyListView = rootView.findViewById(R.id.emptyListTitle);

        LinearLayout errorLayout = rootView.findViewById(R.id.network_error_layout);
        errorTitleView = rootView.findViewById(R.id.error_title);

        Button errorReloadButton = rootView.findViewById(R.id.reload_network_button);
        errorReloadButton.setOnClickListener(this::onReloadClick);

        // index 0: content, index 2: error
        visibilityManager = new ViewVisibilityManager();
        visibilityManager.putView(0, scrollView);
        visibilityManager.putView(2, errorLayout);
    }

    // ========== CLICKS ========================================================

    private void onReloadClick(View view) {
        // The presenter re-sends the element it already holds, so a reload shows the same data
        // again rather than fetching it.
        getPresenter().onRequireData();
    }

    // ========== FRAGMENT ========================================================

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the returned root is attached by the
        // fragment framework.
        rootView = inflater.inflate(R.layout.fragment_interest_info, container, false);
        setHasOptionsMenu(true);

        bindViews();
        setupRecyclerView(inflater);
        // Must come after bindViews and setupRecyclerView, because the presenter calls setData or
        // showError right away and those use the bound views, the adapter and the visibility
        // manager.
        getPresenter().onViewCreated();

        return rootView;
    }

    // ========== INTERFACES ========================================================

    @Override
    public void setData(InterestListElement element) {
        // An exception from any getter or widget call below jumps to the catch, so a partly filled
        // screen is replaced by the error slot.
        try {
            titleView.setText(element.getBank());
            rateView.setText(element.getRate());

            Helper.setFlagImageByCountryCode(element.getCountryCode(), flagView);

            // The country-name lookup has its own catch, so a failure leaves the country text
            // unchanged while the date and history are still filled in.
            try {
                if (countryView != null) {
                    // An empty language plus the country code gives the country name in the
                    // device's default locale, e.g. code "DE" yields "Germany" on an English
                    // device.
                    countryView.setText(new Locale("", element.getCountryCode()).getDisplayCountry().trim());
                }
            } catch (Exception ignored) {
            }

            // Converts the stored year-month-day string into day, abbreviated month and year order
            // for display.
            dateView.setText(Helper.formatDate("yyyy-MM-dd", "d MMM yyyy", element.getModificationDate()));

            // A null or empty history shows the empty-list label and clears the adapter, so rows
            // from an earlier element do not remain; the visibility checks skip redundant
            // setVisibility calls.
            if (element.history == null || element.history.size() == 0) {
                if (emptyListView.getVisibility() != View.VISIBLE) {
                    emptyListView.setVisibility(View.VISIBLE);
                }
                adapter.clear();
            } else {
                if (emptyListView.getVisibility() != View.GONE) {
                    emptyListView.setVisibility(View.GONE);
                }
                adapter.addAll(element.history);
            }

            // The content slot is shown only after every field above was set without throwing.
            visibilityManager.show(0);

        } catch (Exception ignored) {
            // Uses the same generic message as the presenter's missing-element case.
            errorTitleView.setText(R.string.vote_condition_unknown);
            visibilityManager.show(2);
        }
    }

    @Override
    public void showError(int stringId) {
        // Depends on bindViews having run, since errorTitleView and visibilityManager are assigned
        // there.
        errorTitleView.setText(stringId);
        visibilityManager.show(2);
    }
}
