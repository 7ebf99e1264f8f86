/*
 * Sits between the strategy info view and the interactor: it forwards data requests with the
 * stored id, caches the last response, and passes results to the view on the UI thread. setId must
 * be called before onViewCreated or onRequireData, because getData otherwise receives null. On
 * view creation a cached response is replayed instead of issuing another request.
 */
package com.wellelia.main.code.fragments.strategiesInfoFragment;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.strategiesInfoFragment.interfaces.IStrategiesInfoInteractor;
import com.wellelia.main.code.fragments.strategiesInfoFragment.interfaces.IStrategiesInfoOutput;
import com.wellelia.main.code.fragments.strategiesInfoFragment.interfaces.IStrategiesInfoPresenter;
import com.wellelia.main.code.fragments.strategiesInfoFragment.interfaces.IStrategiesInfoRouter;
import com.wellelia.main.code.fragments.strategiesInfoFragment.interfaces.IStrategiesInfoView;
import com.wellelia.main.code.objects.StrategiesInfoResponse;

public class StrategiesInfoPresenter extends BasePresenter<IStrategiesInfoView, IStrategiesInfoRouter, IStrategiesInfoInteractor>
  implements IStrategiesInfoPresenter, IStrategiesInfoOutput {

  /**
   * Last response delivered, kept so that a recreated view can be filled without fetching again.
   */
  private StrategiesInfoResponse response;
  private String id;

  @Override
  public void onRequireData() {
    getInteractor().getData(id);
  }

  @Override
  public void onViewCreated() {
    if(response != null) {
      onDataReceived(response);
      return;
    }
    onRequireData();
  }

  @Override
  public void onDataReceived(StrategiesInfoResponse response) {
    // Stored before the condition check, so a response with a nonzero condition is cached too and
    // shows the error again on replay.
    this.response = response;
    runUiThreadTask(() -> {
      if(response.getCondition() == 0) {
        getView().showData(StrategiesInfoPresenter.this.response);
      } else {
        getView().showError(R.string.vote_condition_unknown);
      }
    });
  }

  @Override
  public void onDataFail(int message_id) {
    runUiThreadTask(() -> {
      getView().showError(message_id);
    });
  }

  public void setId(String id) {
    this.id = id;
  }

  @Override
  public void onOpenImage(String url) {
    getRouter().onOpenImage(url);
  }
}
