/*
 * Fetches strategy details for one id over HTTP and reports the outcome to its output, either as a
 * parsed response or as a string resource id for an error. Retrofit is built with a scalars
 * converter, so the body arrives as a raw String, and ApiParseManager turns that into a
 * StrategiesInfoResponse. Callbacks run on a dedicated single-thread executor, not the UI thread,
 * so the output has to switch threads itself before it touches views.
 */
package com.wellelia.main.code.fragments.strategiesInfoFragment;

import androidx.annotation.NonNull;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.strategiesInfoFragment.interfaces.IStrategiesInfoInteractor;
import com.wellelia.main.code.fragments.strategiesInfoFragment.interfaces.IStrategiesInfoOutput;
import com.wellelia.main.code.managers.ApiParseManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.StrategiesInfoResponse;
import com.wellelia.main.code.services.IWelleLiaRequestService;
import com.wellelia.main.code.utils.BaseOkHttpClient;
import com.wellelia.main.code.utils.LangUtilities;
import com.wellelia.main.code.utils.LoginUtils;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class StrategiesInfoInteractor extends BaseInteractor<IStrategiesInfoOutput> implements IStrategiesInfoInteractor {

  private final IWelleLiaRequestService requestService;

  public StrategiesInfoInteractor() {
    requestService = new Retrofit.Builder()
      .baseUrl("https://api.example")
      .addConverterFactory(ScalarsConverterFactory.create())
      .callbackExecutor(Helper.newSingleThreadExecutor("Requester:StrategiesInfo"))
      .client(BaseOkHttpClient.getRetrofit().build())
      .build()
      .create(IWelleLiaRequestService.class);
  }

  @Override
  public void getData(String id) {
    // Sends the stored login token and mobile flag along with the id. A "fr" language setting is
    // sent as "en", and any other language is sent as is. The format argument is always "json".
    requestService.getStrategiesDetail(id, LoginUtils.getToken(), LoginUtils.getIsMobileFlag(),
      LangUtilities.getLang().equals("fr") ? "en" : LangUtilities.getLang(), "json")
    .enqueue(new Callback<String>() {
      @Override
      public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
        Helper.debugRequestLog(call, t);
        // Timeouts get their own message; every other transport failure maps to the generic
        // connection error.
        if(t instanceof SocketTimeoutException) {
          getOutput().onDataFail(R.string.timeout_error);
        } else {
          getOutput().onDataFail(R.string.connection_error);
        }
      }
      @Override
      public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
        Helper.debugRequestLog(call, response);
        if(response.isSuccessful()) {
          StrategiesInfoResponse res = ApiParseManager.parseStrategiesDetails(response.body());
          // Condition 0 delivers the data; any other condition reads as a failure.
          if(res.getCondition() == 0) {
            getOutput().onDataReceived(res);
          } else {
            getOutput().onDataFail(R.string.vote_condition_unknown);
          }
        } else {
          // HTTP 403 is reported as no access; any other non-2xx code falls back to the
          // unknown-condition message.
          if(response.code() == 403) {
            getOutput().onDataFail(R.string.no_access);
          } else {
            getOutput().onDataFail(R.string.vote_condition_unknown);
          }
        }
      }
    });
  }
}
