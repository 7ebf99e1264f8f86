/*
 * Fragment that shows one video analytics entry: a video player on top, then the pairs text, the
 * date range and a clickable list of time frames. After inflating and binding its views, it shows
 * the loading state and asks the presenter for data. The presenter answers with showData or
 * showError, which switch a ViewVisibilityManager between the data, loading and error panels.
 * Tapping a time frame scrolls to the top and seeks the player. The reload button returns to the
 * loading state and asks the presenter again.
 */
package com.wellelia.main.code.fragments.analVideosInfoFragment;

import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.fragments.YouTubeVideoPlayerFragment;
import com.wellelia.main.code.fragments.analVideosInfoFragment.interfaces.IAnalVideosInfoPresenter;
import com.wellelia.main.code.fragments.analVideosInfoFragment.interfaces.IAnalVideosInfoView;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.ViewVisibilityManager;
import com.wellelia.main.code.objects.VideoAnalyticsListElement;

import java.util.HashMap;
import java.util.Map;

public class AnalVideosInfoView extends BaseViewFragment<IAnalVideosInfoPresenter>
        implements IAnalVideosInfoView {

    public static final String MAIN_FRAGMENT_TAG = "VideoAnalInfoFragment";
    /**
     * Device width in portrait, converted by Helper.getDp. It is used as the video width and to
     * size the content in portrait.
     */
    private final double portraitWidthDp = Helper.getDp(Helper.getScreenDevicePortraitDp().getWidth());
    /**
     * Video height derived from the portrait width; for example, a width of 360 gives 360 *
     * 0.562037037 ≈ 202.3.
     */
    private final double videoHeight = portraitWidthDp * 0.562037037;
    private LinearLayout contentLayout;
    private FrameLayout youTubeContainer;
    private NestedScrollView scrollView;
    private TextView pairsTextView;
    private TextView dateTextView;
    private FrameLayout timelineTableView;
    private View rootView;
    private TextView errorTitleView;
    private ViewVisibilityManager visibilityManager;
    private YouTubeVideoPlayerFragment videoPlayerFragment;
    /**
     * Kept from onCreateView so that addTimeFrames can inflate rows later.
     */
    private LayoutInflater layoutInflater;

    private void addTimeFrames(HashMap<String, String> items) {
        // A null or empty map leaves the timeline area untouched.
        if (items == null || items.size() == 0) {
            return;
        }
        // Keys are parsed as second offsets into a SparseArray, which keeps its keys in ascending
        // order, so rows follow time and not HashMap order. For example, keys "90" and "5" give a
        // row at 5 and then one at 90. A non-numeric key throws NumberFormatException here.
        SparseArray<String> map = new SparseArray<>();

        for (Map.Entry<String, String> entry : items.entrySet()) {
            map.put(Integer.parseInt(entry.getKey()), entry.getValue());
        }

        LinearLayout content = new LinearLayout(getActivity());
        content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        content.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < map.size(); i++) {
            int time = map.keyAt(i);
            String title = map.get(time);

            LinearLayout view = (LinearLayout) layoutInflater
                    .inflate(R.layout.video_timeframe_element, null);

            // View.generateViewId exists only from API 17, so older devices use the helper
            // instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                view.setId(Helper.generateViewId());
            } else {
                view.setId(View.generateViewId());
            }

            // The first row hides the connector above it and the row at the last index hides the
            // one below, so the timeline line starts and ends at the outer entries.
            if (i == 0) {
                view.findViewById(R.id.timelineTop).setVisibility(View.INVISIBLE);
            }

            if (i == items.size() - 1) {
                view.findViewById(R.id.timelineBottom).setVisibility(View.INVISIBLE);
            }

            ((TextView) view.findViewById(R.id.time)).setText(Helper.secondsToString(time));
            ((TextView) view.findViewById(R.id.title)).setText(Helper.escapeHtmlTags(title));

            // Each row's lambda captures its own time, so a tap seeks to that row's offset.
            view.setOnClickListener((inView) -> onTimeFrameClick(time, inView));

            content.addView(view);
        }

        timelineTableView.addView(content);
    }

    private void bindViews() {
        contentLayout = rootView.findViewById(R.id.contentView);
        // Top padding equal to the video height keeps the content from starting underneath the
        // video container.
        contentLayout.setPadding(0, (int) videoHeight, 0, 0);

        youTubeContainer = rootView.findViewById(R.id.youTubeContainer);

        scrollView = rootView.findViewById(R.id.scrollView);

        LinearLayout loadingBar = rootView.findViewById(R.id.loadingBar);
        LinearLayout errorLayout = rootView.findViewById(R.id.network_error_layout);
        errorTitleView = rootView.findViewById(R.id.error_title);
        Button reloadBtn = rootView.findViewById(R.id.reload_network_button);

        reloadBtn.setOnClickListener(this::onReloadClick);

        // 0 - data, 1 - loading, 2 - error
        visibilityManager = new ViewVisibilityManager();
        visibilityManager.putView(0, scrollView);
        visibilityManager.putView(1, loadingBar);
        visibilityManager.putView(2, errorLayout);

        pairsTextView = rootView.findViewById(R.id.pairsView);
        dateTextView = rootView.findViewById(R.id.dateValueView);

        timelineTableView = rootView.findViewById(R.id.timelineTableView);
    }

    private void onTimeFrameClick(int time, View v) {
        setTime(time);
    }

    private void onReloadClick(View v) {
        visibilityManager.show(1);
        getPresenter().onRequireData();
    }

    /**
     * The player exists only after showData has run, hence the null checks. Scrolling to the top
     * first brings the video back into view before seeking.
     */
    private void setTime(int time) {
        if (videoPlayerFragment != null && scrollView != null) {
            scrollView.scrollTo(0, 0);
            videoPlayerFragment.playToTime(time);
        }
    }

    @Override
    public void onChangeOrientation(boolean portrait) {
        super.onChangeOrientation(portrait);

        // Portrait pins both widths to the portrait screen width; landscape lets both fill the
        // parent.
        if (activityStillExist()) {
            if (contentLayout != null && youTubeContainer != null) {
                if (portrait) {
                    contentLayout.getLayoutParams().width = Helper.getDp(Helper.getScreenDevicePortraitDp().getWidth());
                    youTubeContainer.getLayoutParams().width = (int) portraitWidthDp;
                } else {
                    contentLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    youTubeContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        layoutInflater = inflater;

        rootView = inflater.inflate(R.layout.fragment_anal_video_info, container, false);

        setHasOptionsMenu(true);

        bindViews();

        // bindViews must run first because it creates visibilityManager. The loading state is
        // shown before the presenter call because the presenter may answer at once with local
        // data.
        visibilityManager.show(1);

        getPresenter().onViewCreated();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        visibilityManager = null;
    }

    @Override
    public void showData(VideoAnalyticsListElement item) {
        // Results can arrive after the activity is gone, and they are then ignored.
        if (!activityStillExist()) {
            return;
        }

        try {
            pairsTextView.setText(Helper.escapeHtmlTags(item.getPairs()));
            // Both dates are reformatted from full timestamps to day, short month and year. Any
            // exception in this block shows the unknown-condition error.
            String dateFrom = Helper.formatDate(
                    "yyyy-MM-dd HH:mm:ss",
                    "d MMM yyyy",
                    item.getDateFrom());

            String dateTo = Helper.formatDate(
                    "yyyy-MM-dd HH:mm:ss",
                    "d MMM yyyy",
                    item.getDateTo());

            dateTextView.setText(dateFrom + "   \u2014   " + dateTo);
        } catch (Exception e) {
            errorTitleView.setText(R.string.vote_condition_unknown);
            visibilityManager.show(2);
        }

        // An existing player fragment is found by tag and reused; otherwise a new one is created.
        // Replacing with the same tag keeps it findable on the next call.
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            videoPlayerFragment = (YouTubeVideoPlayerFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag("YouTubeVideoPlayerFragment");

            if (videoPlayerFragment == null) {
                videoPlayerFragment = new YouTubeVideoPlayerFragment();
            }

            videoPlayerFragment.setVideoId(item.getVideoId());

            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.youTubeContainer, videoPlayerFragment, "YouTubeVideoPlayerFragment")
                    .commit();
        }

        addTimeFrames(item.getTimeFrames());

        visibilityManager.show(0);
    }

    @Override
    public void showError(int errorMessageId) {
        errorTitleView.setText(errorMessageId);
        visibilityManager.show(2);
    }
}
