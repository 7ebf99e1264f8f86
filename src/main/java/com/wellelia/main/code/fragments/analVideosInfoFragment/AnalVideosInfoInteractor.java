/*
 * Fetches the details of one video analytics entry over HTTP and reports the outcome to the output
 * interface. getData sends an asynchronous Retrofit call whose body is read as a plain string and
 * parsed by ApiParseManager. The parsed condition, the HTTP status or the failure type then
 * chooses one output call. Retrofit runs these callbacks on the executor given to the builder, a
 * dedicated single thread, not Android's main thread.
 */
package com.wellelia.main.code.fragments.analVideosInfoFragment;

import androidx.annotation.NonNull;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.analVideosInfoFragment.interfaces.IAnalVideosInfoInteractor;
import com.wellelia.main.code.fragments.analVideosInfoFragment.interfaces.IAnalVideosInfoOutput;
import com.wellelia.main.code.managers.ApiParseManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.VideoAnalyticsDetailsResponse;
import com.wellelia.main.code.services.IWelleLiaRequestService;
import com.wellelia.main.code.utils.BaseOkHttpClient;
import com.wellelia.main.code.utils.LoginUtils;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AnalVideosInfoInteractor extends BaseInteractor<IAnalVideosInfoOutput>
        implements IAnalVideosInfoInteractor {

    /**
     * Built once per interactor. The scalars converter keeps bodies as raw strings, and the named
     * single-thread executor runs this interactor's callbacks one at a time.
     */
    @NonNull
    private final IWelleLiaRequestService requestService =
            (new Retrofit.Builder())
                    .baseUrl("https://api.market-service.example")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .callbackExecutor(Helper.newSingleThreadExecutor("Requester:AnalVideoInfo"))
                    .client(BaseOkHttpClient.getRetrofit().build())
                    .build()
                    .create(IWelleLiaRequestService.class);


    @Override
    public void getData(String id) {
        // The id selects the entry. The token and mobile flag come from the stored login state,
        // and the last argument asks for a JSON body.
        Call<String> reader = requestService.getVideoAnalyticsDetail(
                id,
                LoginUtils.getToken(),
                LoginUtils.getIsMobileFlag(),
                "json");

        reader.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Helper.debugRequestLog(call, response);

                if (response.isSuccessful()) {
                    VideoAnalyticsDetailsResponse analyticsDetailsResponse =
                            ApiParseManager.parseVideoAnalyticsDetails(response.body());

                    // Condition 1 means the details are usable; conditions 0 and 2 both show the
                    // generic unknown-condition message.
                    if (analyticsDetailsResponse.getCondition() == 1) {

                        getOutput().onDataReceived(analyticsDetailsResponse);
                    } else if (analyticsDetailsResponse.getCondition() == 2
                            || analyticsDetailsResponse.getCondition() == 0) {
                        getOutput().onDataFail(R.string.vote_condition_unknown);
                    }
                } else {
                    // A 403 status is reported as missing access; any other unsuccessful status
                    // falls back to the generic message.
                    if (response.code() == 403) {
                        getOutput().onDataFail(R.string.no_access);
                    } else {
                        getOutput().onDataFail(R.string.vote_condition_unknown);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Helper.debugRequestLog(call, t);

                // A timeout gets its own message, so it can be told apart from other network
                // failures.
                if (t instanceof SocketTimeoutException) {
                    getOutput().onDataFail(R.string.timeout_error);
                } else {
                    getOutput().onDataFail(R.string.connection_error);
                }
            }
        });
    }

}
