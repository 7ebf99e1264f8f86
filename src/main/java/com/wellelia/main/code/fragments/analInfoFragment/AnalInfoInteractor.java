/*
 * Fetches one analytics item by id and reports the result to its output, either as parsed data or
 * as a string resource that names the error. The Retrofit service returns the body as raw text,
 * which ApiParseManager turns into an AnalyticsDetailsResponse. Transport failures, HTTP errors
 * and bodies that do not parse all end in onDataFail.
 */
package com.wellelia.main.code.fragments.analInfoFragment;

import androidx.annotation.NonNull;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.analInfoFragment.interfaces.IAnalInfoInteractor;
import com.wellelia.main.code.fragments.analInfoFragment.interfaces.IAnalInfoOutput;
import com.wellelia.main.code.managers.ApiParseManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.AnalyticsDetailsResponse;
import com.wellelia.main.code.services.IWelleLiaRequestService;
import com.wellelia.main.code.utils.BaseOkHttpClient;
import com.wellelia.main.code.utils.LoginUtils;
import com.wellelia.main.code.utils.TimezoneUtilities;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AnalInfoInteractor extends BaseInteractor<IAnalInfoOutput> implements IAnalInfoInteractor {

    /**
     * Same service as the analytics list. Callbacks run on a single background thread, so the
     * output moves view work to the UI thread itself.
     */
    private final IWelleLiaRequestService requestService;

    public AnalInfoInteractor() {
        // The scalars converter keeps the body as a String so that parsing stays in
        // ApiParseManager. Each interactor builds its own single-thread callback executor.
        requestService = new Retrofit.Builder()
                .baseUrl("https://api.market-news.example")
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(Helper.newSingleThreadExecutor("Requester:AnalInfo"))
                .client(BaseOkHttpClient.getRetrofit().build())
                .build()
                .create(IWelleLiaRequestService.class);
    }

    @Override
    public void getData(String id) {
        // Sends the id with the login token, the mobile flag, the current time zone setting and
        // "json" as the last argument.
        requestService.getAnalyticsDetail(id, LoginUtils.getToken(), LoginUtils.getIsMobileFlag(),
                TimezoneUtilities.getTimezone(), "json")
        .enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Helper.debugRequestLog(call, t);
                // A timeout gets its own message, and every other transport error uses the
                // connection message.
                if (t instanceof SocketTimeoutException) {
                    getOutput().onDataFail(R.string.timeout_error);
                } else {
                    getOutput().onDataFail(R.string.connection_error);
                }
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Helper.debugRequestLog(call, response);
                if (response.isSuccessful()) {
                    AnalyticsDetailsResponse res = ApiParseManager.parseAnalyticsDetails(response.body());
                    // A 2xx body that does not parse is reported the same way as an unknown server
                    // answer.
                    if (res.getCondition() == AnalyticsDetailsResponse.PARSE_SUCCESS) {
                        getOutput().onDataReceived(res);
                    } else {
                        getOutput().onDataFail(R.string.vote_condition_unknown);
                    }
                } else {
                    // 403 maps to the no-access message, every other status to the generic one.
                    if (response.code() == 403) {
                        getOutput().onDataFail(R.string.no_access);
                    } else {
                        getOutput().onDataFail(R.string.vote_condition_unknown);
                    }
                }
            }
        });
    }
}
