/*
 * Shows one analytics item: it inflates the screen, switches between content, loader and error
 * panes through a ViewVisibilityManager, and asks the presenter for data. When showData gets a
 * response, it fills the header texts and parses the HTML body into objects. It then builds a view
 * tree for those objects on an io thread through an RxJava Single. Back on the main thread, it
 * starts Picasso image loads, adds the tree to contentLayout and posts the switch to the content
 * pane. Two detail tables are filled in the meantime, each revealed only when it has at least one
 * non-empty value. The reload button and setDataUpdate show the loader and request data again.
 */
package com.wellelia.main.code.fragments.analInfoFragment;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.fragments.analInfoFragment.interfaces.IAnalInfoPresenter;
import com.wellelia.main.code.fragments.analInfoFragment.interfaces.IAnalInfoView;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.ViewVisibilityManager;
import com.wellelia.main.code.objects.AnalyticsDetailsResponse;
import com.wellelia.main.code.objects.RenderDetailsTextObject;
import com.wellelia.main.code.utils.LPBuilder;
import com.wellelia.main.code.utils.MetatraderUtils;
import com.wellelia.main.code.utils.PicassoVectorTarget;
import com.wellelia.main.code.views.AdjustableImageView;
import com.squareup.picasso.Picasso;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AnalInfoView extends BaseViewFragment<IAnalInfoPresenter> implements IAnalInfoView {

    /**
     * Passed to MetatraderUtils.getPreparedMTButtonView as the request code of the server picker
     * the MetaTrader button opens.
     */
    public static final int REQUEST_CODE_METATRADER_SERVER_PICKER = 26;

    public static final String MAIN_FRAGMENT_TAG = "AnalInfoFragment";

    /**
     * Inflated in onCreateView; every view lookup in this class goes through it.
     */
    private View rootView;
    /**
     * Receives the container built by renderObjects; it is emptied before each new render so
     * content does not stack.
     */
    private LinearLayout contentLayout;

    /**
     * errorTitleView holds the message shown with the error pane; dateView, titleView and
     * subtitleView are filled by showData.
     */
    private TextView errorTitleView, dateView, timeView, titleView, subtitleView;

    /**
     * Created in initViews and set to null in onDestroy.
     */
    private ViewVisibilityManager visibilityManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_anal_info, container, false);

        // The two-argument inflate attaches the bottom layout to the scenarioBlock container, so
        // its views can be found through rootView afterwards.
        inflater.inflate(R.layout.fragment_anal_info_bottom, rootView.findViewById(R.id.scenarioBlock));

        setHasOptionsMenu(true);
        // initViews must run first: it creates visibilityManager, which the next line uses to show
        // the loader before the presenter is asked for data.
        initViews();
        visibilityManager.show(1);
        getPresenter().onViewCreated();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        visibilityManager = null;
    }

    /**
     * Shows the loader and requests fresh data from the presenter.
     */
    @Override
    public void setDataUpdate() {
        // Skips the reload when the activity is gone, so no view is touched on a detached
        // fragment.
        if (!activityStillExist()) return;

        visibilityManager.show(1);
        getPresenter().onRequireData();
    }

    /**
     * Launches the MetaTrader application for the current pair on the picked server.
     * @param pickedServer String that states for MetaTrader server name.
     */
    @Override
    public void setMetaTraderPicked(String pickedServer) {
        // An empty server name means nothing was picked, so the app is not launched.
        if (!pickedServer.equals(""))
            MetatraderUtils.initMetaTraderApp(getActivity(), getPresenter().getClearPair(), pickedServer);
    }

    /**
     * Any exception while setting the header or parsing the body shows the error pane and returns
     * before the tables are filled. The content pane is not shown here but only after rendering
     * finishes, in onContentPosted.
     */
    @Override
    public void showData(AnalyticsDetailsResponse item) {
        if (!activityStillExist()) return;

        try {
            // Reformats the creation time from the "yyyy-MM-dd HH:mm:ss" pattern into the "d MMMM
            // yyyy, HH:mm" display pattern.
            dateView.setText(Helper.formatDate("yyyy-MM-dd HH:mm:ss", "d MMMM yyyy, HH:mm", item.getCreatedAt()));
            titleView.setText(Helper.escapeHtmlTagsForce(item.getTitle()));

            // When the pair is null or empty, the subtitle keeps whatever text it already had.
            if (item.getPair() != null && !item.getPair().equals("")) {
                subtitleView.setText(item.getPair());
            }
            renderContent(Helper.parseHtml(item.getText()));
        } catch (Exception e) {
            FileLogManager.e(e);
            errorTitleView.setText(R.string.vote_condition_unknown);
            visibilityManager.show(2);
            return;
        }

        fillDetailsTables(item);
    }

    private void renderContent(List<RenderDetailsTextObject> objects) {
        if (contentLayout.getChildCount() > 0)
            contentLayout.removeAllViews();

        // Rendering is subscribed on the io scheduler and observed on the main thread; the
        // subscription is added to getDisposables() so it can be disposed with the fragment's
        // other subscriptions.
        getDisposables().add(createRenderSingle(objects)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showRenderedContent, this::showErrorState));
    }

    /**
     * Fills the first table from the main values and the second from the alt values. Tables are
     * only ever made visible here, never hidden. Any exception stops filling at that point and is
     * not logged.
     */
    private void fillDetailsTables(AnalyticsDetailsResponse item) {
        try {
            View firstDiv = rootView.findViewById(R.id.firstTableDivider);
            FrameLayout firstTitle = rootView.findViewById(R.id.firstTableTitle);
            View firstTable = rootView.findViewById(R.id.firstTable);

            // The recommendation row has no divider, so null is passed and only the row is hidden.
            bindOrHide(rootView.findViewById(R.id.recommendationBox), null,
                    (TextView) rootView.findViewById(R.id.recommendation), item.getRecommendation());
            bindOrHide(rootView.findViewById(R.id.entryPointBox), rootView.findViewById(R.id.entryPointBoxDiv),
                    (TextView) rootView.findViewById(R.id.entryPoint), item.getInPoints());
            bindOrHide(rootView.findViewById(R.id.takeProfitBox), rootView.findViewById(R.id.takeProfitBoxDiv),
                    (TextView) rootView.findViewById(R.id.takeProfit), item.getTakeProfit());
            bindOrHide(rootView.findViewById(R.id.stopLossBox), rootView.findViewById(R.id.stopLossBoxDiv),
                    (TextView) rootView.findViewById(R.id.stopLoss), item.getStopLoss());
            bindOrHide(rootView.findViewById(R.id.keyLevelsBox), rootView.findViewById(R.id.keyLevelsBoxDiv),
                    (TextView) rootView.findViewById(R.id.keyLevels), item.getKeyLevels());
            bindOrHide(rootView.findViewById(R.id.pivotPointBox), rootView.findViewById(R.id.pivotPointBoxDiv),
                    (TextView) rootView.findViewById(R.id.pivotPoint), item.getRevPoints());

            // Reveals the divider, title and table when at least one of the six values is
            // non-empty; when all are empty, every row has been hidden and the table is left as it
            // was.
            if (!item.getRecommendation().equals("") || !item.getInPoints().equals("")
                    || !item.getTakeProfit().equals("") || !item.getStopLoss().equals("")
                    || !item.getKeyLevels().equals("") || !item.getRevPoints().equals("")) {

                firstDiv.setVisibility(View.VISIBLE);
                firstTitle.setVisibility(View.VISIBLE);
                firstTable.setVisibility(View.VISIBLE);
            }

            View secondDiv = rootView.findViewById(R.id.secondTableDivider);
            FrameLayout secondTitle = rootView.findViewById(R.id.secondTableTitle);
            View secondTable = rootView.findViewById(R.id.secondTable);

            bindOrHide(rootView.findViewById(R.id.altRecommendationBox), null,
                    (TextView) rootView.findViewById(R.id.altRecommendation), item.getAltRecommendation());
            bindOrHide(rootView.findViewById(R.id.altEntryPointBox), rootView.findViewById(R.id.altEntryPointBoxDiv),
                    (TextView) rootView.findViewById(R.id.altEntryPoint), item.getAltInPoints());
            bindOrHide(rootView.findViewById(R.id.altTakeProfitBox), rootView.findViewById(R.id.altTakeProfitBoxDiv),
                    (TextView) rootView.findViewById(R.id.altTakeProfit), item.getAltTakeProfit());
            bindOrHide(rootView.findViewById(R.id.altStopLossBox), rootView.findViewById(R.id.altStopLossBoxDiv),
                    (TextView) rootView.findViewById(R.id.altStopLoss), item.getAltStopLoss());
            bindOrHide(rootView.findViewById(R.id.altKeyLevelsBox), rootView.findViewById(R.id.altKeyLevelsBoxDiv),
                    (TextView) rootView.findViewById(R.id.altKeyLevels), item.getAltKeyLevels());
            bindOrHide(rootView.findViewById(R.id.altPivotPointBox), rootView.findViewById(R.id.altPivotPointBoxDiv),
                    (TextView) rootView.findViewById(R.id.altPivotPoint), item.getAltRevPoints());

            if (!item.getAltRecommendation().equals("") || !item.getAltInPoints().equals("")
                    || !item.getAltTakeProfit().equals("") || !item.getAltStopLoss().equals("")
                    || !item.getAltKeyLevels().equals("") || !item.getAltRevPoints().equals("")) {

                secondDiv.setVisibility(View.VISIBLE);
                secondTitle.setVisibility(View.VISIBLE);
                secondTable.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) { }
    }

    /**
     * A non-empty value is written into textView; an empty one hides the row and its divider when
     * one is given. Rows are never set visible again here, so a row hidden by one call stays gone
     * on a later showData.
     */
    private void bindOrHide(View rowView, View dividerView, TextView textView, String value) {
        if (!value.equals("")) {
            textView.setText(value);
        } else {
            rowView.setVisibility(View.GONE);
            if (dividerView != null) dividerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError(int errorResId) {
        // Sets the message before switching to pane 2 so the error layout opens with the right
        // text.
        errorTitleView.setText(errorResId);
        visibilityManager.show(2);
    }

    /**
     * Initiate views for further using.
     */
    private void initViews() {
        NestedScrollView scrollView = rootView.findViewById(R.id.scrollView);
        LinearLayout loader = rootView.findViewById(R.id.loadingBar);
        LinearLayout errorLayout = rootView.findViewById(R.id.network_error_layout);
        contentLayout = rootView.findViewById(R.id.contentView);
        errorTitleView = rootView.findViewById(R.id.error_title);
        Button errorFix = rootView.findViewById(R.id.reload_network_button);
        // Retrying goes through setDataUpdate, which shows the loader and asks the presenter
        // again.
        errorFix.setOnClickListener(this::onReloadClicked);

        // 0 - content, 1 - loader, 2 - error
        visibilityManager = new ViewVisibilityManager();
        visibilityManager.putView(0, scrollView);
        visibilityManager.putView(1, loader);
        visibilityManager.putView(2, errorLayout);

        timeView = rootView.findViewById(R.id.time);
        dateView = rootView.findViewById(R.id.date);

        titleView = rootView.findViewById(R.id.title);
        subtitleView = rootView.findViewById(R.id.subtitlePair);
    }

    /**
     * Converts the parsed html objects into a hierarchy of views.
     * @param objects parsed html objects to be rendered.
     */
    private Single<RenderedContent> createRenderSingle(List<RenderDetailsTextObject> objects) {
        // The lambda runs renderObjects on the subscribing thread, which emits once through
        // onSuccess; an exception thrown inside reaches showErrorState as an error.
        return Single.create(e -> renderObjects(objects, e));
    }

    /**
     * Each key in imageIds is the view id given to an image in renderObjects, and its value is the
     * image URL. The view is looked up inside the rendered tree and filled by Picasso, with the
     * same drawable as placeholder and error image. Adding the tree comes after the post, and the
     * posted callback runs once the current main-thread work ends, so the pane switch happens
     * after the view is added.
     */
    private void showRenderedContent(RenderedContent content) throws Exception {
        if (content.imageIds().size() > 0) {
            // SparseArray is walked by index with keyAt, since its keys are sparse view ids, not
            // positions.
            for (int i = 0; i < content.imageIds().size(); i++) {
                int key = content.imageIds().keyAt(i);
                String url = content.imageIds().get(key);
                AdjustableImageView imageView = content.view().findViewById(key);
                if (imageView != null)
                    Picasso.get().load(url).into(new PicassoVectorTarget().targetView(imageView)
                            .placeholder(R.drawable.cap_image_anal).error(R.drawable.cap_image_anal));
            }
        }
        content.view().post(() -> onContentPosted(content));
        contentLayout.addView(content.view(), LPBuilder.getLinearLayout(MATCH_PARENT, WRAP_CONTENT));
    }

    /**
     * Handles render failures the same way as a failure in showData: log, set the message, show
     * pane 2.
     */
    private void showErrorState(Throwable error) throws Exception {
        FileLogManager.e(error);
        errorTitleView.setText(R.string.vote_condition_unknown);
        visibilityManager.show(2);
    }

    /**
     * Builds a vertical container with one child per object. A "p" becomes a paragraph TextView.
     * An "li" becomes a row with a 4dp round dot and a TextView. An "img" becomes an image view
     * whose URL is recorded by view id. Objects of any other type add no view but are still
     * counted. A MetaTrader button, when one is available, goes last.
     */
    private void renderObjects(List<RenderDetailsTextObject> objects, SingleEmitter<RenderedContent> emitter) throws Exception {
        LinearLayout container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setId(Helper.generateViewId());

        // Text size in sp read from preferences, defaulting to 14 when unset.
        int fontSize = BasePreferencesManager.getInt("ARTICLES_FONT_SIZE", 14);

        // Screen width in dp minus 32; used only to cap the image width below.
        final int blockWidth = Helper.getScreenWidthDp() - 32;
        SparseArray<String> hashMap = new SparseArray<>();
        int objectCount = 0;

        for (RenderDetailsTextObject object : objects) {
            switch (object.getType()) {
                case "p":

                    TextView textView = new TextView(getActivity());
                    textView.setId(Helper.generateViewId());
                    textView.setText(Helper.fromHtml(object.getData()));
                    textView.setLayoutParams(LPBuilder.getLinearLayout(WRAP_CONTENT, WRAP_CONTENT, 0, Helper.getDp(6.0F), 0, Helper.getDp(6.0F)));
                    textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryText));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                    textView.setLineSpacing(1, 1.15f);
                    container.addView(textView);

                    break;
                case "li":

                    LinearLayout itemContainer = new LinearLayout(getActivity());
                    itemContainer.setId(Helper.generateViewId());
                    itemContainer.setLayoutParams(LPBuilder.getLinearLayout(MATCH_PARENT, WRAP_CONTENT, 0, Helper.getDp(3.0F), 0, Helper.getDp(7.0F)));
                    itemContainer.setOrientation(LinearLayout.HORIZONTAL);

                    View point = new View(getActivity());
                    point.setId(Helper.generateViewId());
                    point.setLayoutParams(LPBuilder.getLinearLayout(Helper.getDp(4.0F), Helper.getDp(4.0F), Helper.getDp(2.0F), Helper.getDp(8.0F), 0, 0));
                    GradientDrawable shape = new GradientDrawable();
                    shape.setCornerRadius(Helper.getDp(4.0F));
                    shape.setColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryText));
                    point.setBackground(shape);
                    itemContainer.addView(point);

                    textView = new TextView(getActivity());
                    textView.setId(Helper.generateViewId());
                    textView.setLayoutParams(LPBuilder.getLinearLayout(MATCH_PARENT, WRAP_CONTENT, Helper.getDp(8.0F), 0, 0, 0));
                    textView.setLineSpacing(1, 1.15f);
                    textView.setText(Helper.fromHtml(object.getData()));
                    textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryText));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                    itemContainer.addView(textView);
                    container.addView(itemContainer);

                    break;
                case "img":
                    AdjustableImageView imageView = new AdjustableImageView(getActivity());
                    imageView.setId(Helper.generateViewId());
                    // objectCount is zero-based and counts every object, so an image that is the
                    // third object gets the tag "img2".
                    imageView.setTag(object.getType() + objectCount);
                    imageView.setClickable(true);
                    imageView.setFocusable(true);
                    // Width is 260dp when blockWidth exceeds 260, else blockWidth dp. For example,
                    // a 360dp screen gives 328, capped to 260dp; a 280dp screen gives 248, kept as
                    // 248dp.
                    imageView.setLayoutParams(LPBuilder.getLinearLayout(
                            (blockWidth > (20 + 240)) ? Helper.getDp(240 + 20) : Helper.getDp(blockWidth),
                            WRAP_CONTENT, 0, Helper.getDp(12.0F), 0, Helper.getDp(12.0F)));

                    imageView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorCapImageBg));
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    container.addView(imageView);

                    // Maps the generated view id to the image URL so showRenderedContent can find
                    // this view and load into it.
                    hashMap.put(imageView.getId(), object.getData());
                    // A click hands the image's data string to the presenter to open.
                    imageView.setOnClickListener(v -> onImageClicked(object, v));
                    break;
            }
            // Incremented after the switch for every object, whatever its type, so tags reflect
            // positions in the list.
            ++objectCount;
        }

        // May return null; then no button is added.
        FrameLayout metaTraderButton = MetatraderUtils.getPreparedMTButtonView(getActivity(), getPresenter().getClearPair(),
                REQUEST_CODE_METATRADER_SERVER_PICKER);
        if (metaTraderButton != null) {
            metaTraderButton.setLayoutParams(LPBuilder.getLinearLayout(MATCH_PARENT, WRAP_CONTENT, 0, Helper.getDp(14.0F), 0, 0));
            container.addView(metaTraderButton);
        }
        // Emits the container together with its id-to-URL map as the single result.
        emitter.onSuccess(new RenderedContent(container, hashMap));
    }

    private void onReloadClicked(View v) {
        setDataUpdate();
    }

    private void onContentPosted(RenderedContent content) {
        // Reached through the post in showRenderedContent, so the loader is replaced by the
        // content only after the rendered tree is added.
        visibilityManager.show(0);
        content.view().post(null);
    }

    private void onImageClicked(RenderDetailsTextObject object, View view) {
        getPresenter().onOpenImage(object.getData());
    }

    /**
     * Carries the built container and its image id-to-URL map from the io thread to
     * showRenderedContent on the main thread.
     */
    private class RenderedContent {
        private final View view;
        private final SparseArray<String> imageIds;

        RenderedContent(View view, SparseArray<String> imageIds) {
            this.view = view;
            this.imageIds = imageIds;
        }

        View view() {
            return this.view;
        }

        SparseArray<String> imageIds() {
            return this.imageIds;
        }
    }
}
