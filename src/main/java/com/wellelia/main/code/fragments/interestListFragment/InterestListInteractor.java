/*
 * Fetches the interest-rate list over HTTP with Retrofit and reports the outcome to the presenter
 * through IInterestListOutput. getItems enqueues one request and returns at once. The callback
 * parses the raw string body and calls at most one of setEmpty, onItemsReceived or onItemsFail,
 * chosen from the parsed condition code, the HTTP status or the kind of transport failure.
 */
package com.wellelia.main.code.fragments.interestListFragment;

import androidx.annotation.NonNull;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.interestListFragment.interfaces.IInterestListInteractor;
import com.wellelia.main.code.fragments.interestListFragment.interfaces.IInterestListOutput;
import com.wellelia.main.code.managers.ApiParseManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.InterestListResponse;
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

public class InterestListInteractor extends BaseInteractor<IInterestListOutput> implements IInterestListInteractor {

    /**
     * Bodies are read as plain strings through the scalars converter and parsed by
     * ApiParseManager; callbacks are delivered on the executor from Helper.newSingleThreadExecutor
     * instead of Android's main thread, so output methods run off the UI thread.
     */
    private final IWelleLiaRequestService requestService = new Retrofit.Builder()
            .baseUrl("https://api.ratesservice.example")
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor(Helper.newSingleThreadExecutor("Requester:InterestList"))
            .client(BaseOkHttpClient.getRetrofit().build())
            .build()
            .create(IWelleLiaRequestService.class);

    @Override
    public void getItems() {
        String lang = LangUtilities.getLang();
        // French falls back to English for this request; every other language code is sent
        // unchanged.
        if (lang.equals("fr")) lang = "en";

        // Sends the token, the mobile flag, the "json" format and the language; the result arrives
        // later in onResponse or onFailure.
        requestService.getInterestRates(LoginUtils.getToken(), LoginUtils.getIsMobileFlag(), "json", lang)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                        Helper.debugRequestLog(call, response);
                        if (response.isSuccessful()) {
                            InterestListResponse obj = ApiParseManager.parseInterestList(response.body());

                            // Condition 1 with no items reports empty, condition 1 with items
                            // passes them on, and condition 0 or 2 reports the generic error; any
                            // other condition value calls no output method.
                            if (obj.getCondition() == 1 && obj.items.size() == 0) {
                                getOutput().setEmpty();
                            } else if (obj.getCondition() == 1) {
                                getOutput().onItemsReceived(obj.items);
                            } else if (obj.getCondition() == 2 || obj.getCondition() == 0) {
                                getOutput().onItemsFail(R.string.vote_condition_unknown);
                            }
                        } else if (response.code() == 403) {
                            getOutput().onItemsFail(R.string.no_access);
                        } else {
                            getOutput().onItemsFail(R.string.vote_condition_unknown);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                        Helper.debugRequestLog(call, t);
                        // A socket timeout maps to the timeout message and any other Throwable to
                        // the connection message.
                        if (t instanceof SocketTimeoutException) {
                            getOutput().onItemsFail(R.string.timeout_error);
                        } else {
                            getOutput().onItemsFail(R.string.connection_error);
                        }
                    }
                });
    }
}
