/*
 * Fragment that shows strategy details: a title, the first timeframe, and a description rebuilt
 * from parsed HTML into native views. A ViewVisibilityManager switches among the content, loading
 * and error panels. Creation starts on the loading panel and asks the presenter for data, which
 * comes back through showData or showError. showData hands the description list to an RxJava
 * Single that builds a detached LinearLayout of paragraphs, bullet items and images on an io
 * thread. The main thread then attaches that layout, starts Picasso image loads and switches to
 * content, and image taps go to the presenter with the image URL.
 */
package com.wellelia.main.code.fragments.strategiesInfoFragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.fragments.strategiesInfoFragment.interfaces.IStrategiesInfoPresenter;
import com.wellelia.main.code.fragments.strategiesInfoFragment.interfaces.IStrategiesInfoView;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.ViewVisibilityManager;
import com.wellelia.main.code.objects.RenderDetailsTextObject;
import com.wellelia.main.code.objects.StrategiesInfoResponse;
import com.wellelia.main.code.utils.LPBuilder;
import com.wellelia.main.code.utils.PicassoVectorTarget;
import com.wellelia.main.code.views.AdjustableImageView;
import com.squareup.picasso.Picasso;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class StrategiesInfoView extends BaseViewFragment<IStrategiesInfoPresenter> implements IStrategiesInfoView {

  public static final String MAIN_FRAGMENT_TAG = "StrategiesInfoFragment";

  private ViewVisibilityManager visibilityManager;

  private TextView errorTitle;
  private View rootView;
  private TextView titleView;
  private TextView timeframeView;
  private LinearLayout contentLayout;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_strategies_info, container, false);
    setHasOptionsMenu(true);
    bindViews();
    // The loading panel stays visible until the presenter answers, either from its cached response
    // or after the request completes.
    visibilityManager.show(1);
    getPresenter().onViewCreated();
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    visibilityManager = null;
  }

  private void bindViews() {
    NestedScrollView scrollView = rootView.findViewById(R.id.scrollView);
    LinearLayout loadingBar = rootView.findViewById(R.id.loadingBar);
    LinearLayout errorLayout = rootView.findViewById(R.id.network_error_layout);
    contentLayout = rootView.findViewById(R.id.contentView);
    errorTitle = rootView.findViewById(R.id.error_title);
    Button errorButton = rootView.findViewById(R.id.reload_network_button);
    errorButton.setOnClickListener(this::onReloadClick);
    // visibility slots: 0 content, 1 loading, 2 error
    visibilityManager = new ViewVisibilityManager();
    visibilityManager.putView(0, scrollView);
    visibilityManager.putView(1, loadingBar);
    visibilityManager.putView(2, errorLayout);

    titleView = rootView.findViewById(R.id.title);
    timeframeView = rootView.findViewById(R.id.timeframe);
  }

  private void renderDescription(List<RenderDetailsTextObject> descriptions) {
    // Clears views from an earlier render, so a reload or a replayed response does not append a
    // second copy of the description.
    if(contentLayout.getChildCount() > 0) {
      contentLayout.removeAllViews();
    }

    // The view tree is built on an io thread and attached on the main thread. The subscription is
    // registered with the fragment's disposables, and any error thrown while building goes to
    // showLoadError.
    getDisposables().add(
      createRenderSingle(descriptions)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::addRenderedContent, this::showLoadError));
  }

  private Single<RenderedContent> createRenderSingle(List<RenderDetailsTextObject> descriptions) {
    // renderDetails ends by calling onSuccess; an exception it throws makes the Single fail
    // instead.
    return Single.create(o -> this.renderDetails(descriptions, o));
  }

  @SuppressWarnings("unchecked")
  private void addRenderedContent(RenderedContent content) throws Exception {
    // imageUrls maps each generated image view id to its URL. Each id is looked up in the new
    // layout and loaded into that view, with a placeholder shown until the image arrives and also
    // on error.
    if(content.getImageUrls().size() > 0) {
      for(int i = 0; i < content.getImageUrls().size(); i++) {
        int id = content.getImageUrls().keyAt(i);
        String url = content.getImageUrls().get(id);
        AdjustableImageView view = content.getLayout().findViewById(id);
        if(view != null) {
          Picasso.get().load(url).into(
            new PicassoVectorTarget()
            .targetView(view)
            .placeholder(R.drawable.cap_image_anal)
            .error(R.drawable.cap_image_anal));
        }
      }
    }
    // Switching to the content panel is posted to the layout's queue, so it runs after the next
    // line has added and attached the layout.
    content.getLayout().post(() -> showRenderedContent(content));
    contentLayout.addView(content.getLayout(), LPBuilder.getLinearLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
  }

  /**
   * Logs the failure and shows the error panel with the generic unknown-condition message.
   */
  private void showLoadError(Throwable throwable) throws Exception {
    FileLogManager.e(throwable);
    errorTitle.setText(R.string.vote_condition_unknown);
    visibilityManager.show(2);
  }

  @SuppressWarnings("unchecked")
  private void renderDetails(List descriptions, SingleEmitter emitter) throws Exception {
    // Builds a new detached layout, not the field of the same name; the field is only filled on
    // the main thread in addRenderedContent.
    LinearLayout contentLayout = new LinearLayout(getActivity());
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    contentLayout.setId(Helper.generateViewId());
    // Text size comes from the stored articles font size preference, in sp, with 14 as the
    // default.
    int defaultFontSize = BasePreferencesManager.getInt("ARTICLES_FONT_SIZE", 14);
    // Screen width in dp, minus 16 dp on each side.
    int maxImageWidth = Helper.getScreenWidthDp() - (16*2);
    SparseArray<String> images = new SparseArray<>();
    for (int i = 0; i < descriptions.size(); i++) {
      RenderDetailsTextObject obj = (RenderDetailsTextObject)descriptions.get(i);
      // Entry types other than li, p and img are skipped without adding any view.
      switch (obj.getType()) {
        // A list item is a horizontal row: a 4 dp rounded dot as the bullet, followed by the HTML
        // text.
        case "li":
          LinearLayout elementWr = new LinearLayout(getActivity());
          elementWr.setId(Helper.generateViewId());
          elementWr.setLayoutParams(LPBuilder.getLinearLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, Helper.getDp(3.0f), 0, Helper.getDp(7.0f)));
          elementWr.setOrientation(LinearLayout.HORIZONTAL);
          View liBullet = new View(getActivity());
          liBullet.setId(Helper.generateViewId());
          LinearLayout.LayoutParams liBulletLp = LPBuilder.getLinearLayout(Helper.getDp(4.0f), Helper.getDp(4.0f), Helper.getDp(2.0f), Helper.getDp(8.0f), 0, 0);
          liBullet.setLayoutParams(liBulletLp);
          GradientDrawable shapeBullet = new GradientDrawable();
          shapeBullet.setCornerRadius(Helper.getDp(4.0f));
          shapeBullet.setColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryText));
          liBullet.setBackground(shapeBullet);

          elementWr.addView(liBullet);

          TextView li = new TextView(getActivity());
          li.setId(Helper.generateViewId());
          LinearLayout.LayoutParams liLp = LPBuilder.getLinearLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Helper.getDp(8.0f), 0, 0, 0);
          li.setLayoutParams(liLp);
          li.setLineSpacing(1.0f, 1.15f);
          li.setText(Helper.fromHtml(obj.getData()));
          li.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryText));
          li.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultFontSize);

          elementWr.addView(li);
          contentLayout.addView(elementWr);
          break;
        case "p":
          TextView p = new TextView(getActivity());
          p.setId(Helper.generateViewId());
          LinearLayout.LayoutParams pLp = LPBuilder.getLinearLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, Helper.getDp(6.0f), 0, Helper.getDp(6.0f));
          p.setText(Helper.fromHtml(obj.getData()));
          p.setLayoutParams(pLp);
          p.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryText));
          p.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultFontSize);
          p.setLineSpacing(1.0f, 1.15f);

          contentLayout.addView(p);
          break;
        case "img":
          AdjustableImageView img = new AdjustableImageView(getActivity());
          img.setId(Helper.generateViewId());
          // The tag combines the type and the position, for example img3 for the fourth entry.
          img.setTag(obj.getType()+i);
          img.setClickable(true);
          img.setFocusable(true);
          // Width is capped at 260 dp. A 360 dp screen gives 328, so 260 dp is used; a 280 dp
          // screen gives 248, which is used as is.
          int imageWidth = maxImageWidth > 260 ? Helper.getDp(260) : Helper.getDp(maxImageWidth);
          LinearLayout.LayoutParams imgLp = LPBuilder.getLinearLayout(imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT, 0, Helper.getDp(12.0f), 0, Helper.getDp(12.0f));
          img.setLayoutParams(imgLp);
          img.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorCapImageBg));
          img.setAdjustViewBounds(true);
          img.setScaleType(ImageView.ScaleType.FIT_CENTER);

          contentLayout.addView(img);
          // Records the id and URL pair so that addRenderedContent can load the image once the
          // layout reaches the main thread.
          images.put(img.getId(), obj.getData());
          img.setOnClickListener((view -> this.onImageClick(obj, view)));
          break;
      }
    }
    emitter.onSuccess(new RenderedContent(contentLayout, images));
  }

  /**
   * Shows the loading panel again and requests fresh data; the presenter's cached response is not
   * used here.
   */
  private void onReloadClick(View reloadButton) {
    visibilityManager.show(1);
    getPresenter().onRequireData();
  }

  private void showRenderedContent(RenderedContent content) {
    visibilityManager.show(0);
    content.getLayout().post(null);
  }

  private void onImageClick(RenderDetailsTextObject description, View view) {
    getPresenter().onOpenImage(description.getData());
  }

  /**
   * Pairs the built layout with the image view ids and URLs it contains, carrying both from the io
   * thread to the main thread.
   */
  private class RenderedContent {
    private final View layout;
    private final SparseArray<String> imageUrls;
    RenderedContent(View layout, SparseArray<String> imageUrls) {
      this.layout = layout;
      this.imageUrls = imageUrls;
    }
    View getLayout() {
      return layout;
    }
    SparseArray<String> getImageUrls() {
      return imageUrls;
    }
  }

  @Override
  public void showData(StrategiesInfoResponse response) {
    // Ignores results that arrive after the activity is gone.
    if(!activityStillExist()) return;
    try {
      titleView.setText(Helper.escapeHtmlTags(response.getTitle()));
      // Only the first timeframe entry is shown; a null or empty array leaves the field unchanged.
      if(response.getTimeframe() != null && response.getTimeframe().length > 0) {
        timeframeView.setText(Helper.escapeHtmlTags(response.getTimeframe()[0]));
      }
      // The description renders asynchronously, so errors thrown while its views are built reach
      // showLoadError rather than this catch.
      renderDescription(Helper.parseHtml(response.getFullDescription()));
    } catch (Exception e) {
      e.printStackTrace();
      errorTitle.setText(R.string.vote_condition_unknown);
      visibilityManager.show(2);
      return;
    }
    // The content panel is shown right away with the title and timeframe; the description views
    // appear when rendering finishes.
    visibilityManager.show(0);
  }

  @Override
  public void showError(int errorMessageId) {
    // Used for request failures; the reload button on this panel starts loading again.
    errorTitle.setText(errorMessageId);
    visibilityManager.show(2);
  }
}
