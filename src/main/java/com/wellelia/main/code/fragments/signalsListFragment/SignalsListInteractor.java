/*
 * Fetches the signals list over HTTP and reports the outcome to the presenter through
 * ISignalsListOutput. getItems builds the query from the login token, fixed parameters and two
 * saved preferences, then enqueues the call asynchronously. The raw string body is parsed by
 * ApiParseManager, and its condition code and item count decide which output callback fires.
 * Network failures and non-success HTTP codes are mapped to string resource ids, so the output
 * only ever receives a message id or parsed items.
 */
package com.wellelia.main.code.fragments.signalsListFragment;

import androidx.annotation.NonNull;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.signalsListFragment.interfaces.ISignalsListInteractor;
import com.wellelia.main.code.fragments.signalsListFragment.interfaces.ISignalsListOutput;
import com.wellelia.main.code.managers.ApiParseManager;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.SignalsListResponse;
import com.wellelia.main.code.services.IWelleLiaRequestService;
import com.wellelia.main.code.utils.BaseOkHttpClient;
import com.wellelia.main.code.utils.LoginUtils;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class SignalsListInteractor extends BaseInteractor<ISignalsListOutput> implements ISignalsListInteractor {
    /**
     * Retrofit service built per interactor. The scalars converter keeps the body as a plain
     * String for ApiParseManager. Callbacks run on a dedicated single-thread executor rather than
     * the main thread, so the output must switch threads before touching views.
     */
    private final IWelleLiaRequestService requestService = new Retrofit.Builder()
            .baseUrl("https://api.signalsprovider.example")
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor(Helper.newSingleThreadExecutor("Requester:SignalsList"))
            .client(BaseOkHttpClient.getRetrofit().build())
            .build()
            .create(IWelleLiaRequestService.class);

    @Override
    public void getItems() {
        // Arguments are positional and must match the order in
        // IWelleLiaRequestService.getSignals. The last two come from preferences, defaulting to
        // "0" and "all".
        requestService.getSignals(
                LoginUtils.getToken(),
                LoginUtils.getIsMobileFlag(),
                "json",
                "id",
                "desc",
                "ma10,ma20,ma50,ma100,macd,bbands,ichimoku,stochastic,williams,zigzag,pair,pair_,group_name,date,recommendation_text",
                "",
                "",
                "en",
                BasePreferencesManager.getString("SIGNALS_BOPTIONS", "0"),
                BasePreferencesManager.getString("SIGNALS_FILTER", "all")
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Helper.debugRequestLog(call, t);
                // A timeout gets its own message; every other transport failure shares the generic
                // connection message.
                if (t instanceof SocketTimeoutException) {
                    getOutput().onItemsFail(R.string.timeout_error);
                } else {
                    getOutput().onItemsFail(R.string.connection_error);
                }
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Helper.debugRequestLog(call, response);
                if (response.isSuccessful()) {
                    // Only reached for 2xx responses; the body string is parsed here, not by
                    // Retrofit.
                    SignalsListResponse signalsListResponse = ApiParseManager.parseSignals(response.body());

                    // This check must come before the next one, because both match condition 1.
                    // For example, condition 1 with zero items reports empty instead of delivering
                    // an empty map.
                    if (signalsListResponse.getCondition() == 1 && signalsListResponse.items.size() == 0) {
                        getOutput().setEmpty();
                        return;
                    }

                    if (signalsListResponse.getCondition() == 1) {
                        getOutput().onItemsReceived(signalsListResponse.items);
                    } else if (signalsListResponse.getCondition() == 2 || signalsListResponse.getCondition() == 0) {
                        getOutput().onItemsFail(R.string.vote_condition_unknown);
                    }
                } else if (response.code() == 403) {
                    getOutput().onItemsFail(R.string.no_access);
                } else {
                    getOutput().onItemsFail(R.string.vote_condition_unknown);
                }
            }
        });
    }
}
