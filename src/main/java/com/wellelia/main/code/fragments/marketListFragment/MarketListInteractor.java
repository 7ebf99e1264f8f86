/*
 * Loads the market list for the signed-in user over HTTP and reports the result to the output held
 * by the base interactor. getItems builds a call from the login token and mobile flag and enqueues
 * it. The Retrofit callbacks then turn a transport failure, an HTTP error status or the parsed
 * response condition into at most one call of onItemsReceived, setEmpty or onItemsFail. Bodies
 * arrive as raw strings through the scalars converter and are parsed by ApiParseManager.
 */
package com.wellelia.main.code.fragments.marketListFragment;

import androidx.annotation.NonNull;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.marketListFragment.interfaces.IMarketListInteractor;
import com.wellelia.main.code.fragments.marketListFragment.interfaces.IMarketListOutput;
import com.wellelia.main.code.managers.ApiParseManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.MarketListResponse;
import com.wellelia.main.code.services.IWelleLiaRequestService;
import com.wellelia.main.code.utils.BaseOkHttpClient;
import com.wellelia.main.code.utils.LoginUtils;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MarketListInteractor extends BaseInteractor<IMarketListOutput> implements IMarketListInteractor {

    private final IWelleLiaRequestService requestService;

    public MarketListInteractor() {
        super();

        // Each interactor builds its own Retrofit instance. Callbacks are delivered on the
        // executor passed here rather than on the Android main thread, so whoever receives the
        // output has to move UI work itself.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.service.example")
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(Helper.newSingleThreadExecutor("Requester:MarketList"))
                .client(BaseOkHttpClient.getRetrofit().build())
                .build();
        requestService = retrofit.create(IWelleLiaRequestService.class);
    }

    @Override
    public void getItems() {
        // The token and mobile flag are read on every call, so a request made after they change
        // uses the current values.
        Call<String> call = requestService.getMarket(
                LoginUtils.getToken(),
                LoginUtils.getIsMobileFlag(),
                "json",
                "0"
        );
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Helper.debugRequestLog(call, t);

                // Only a socket timeout gets its own message. Every other Throwable passed to
                // onFailure maps to the generic connection error.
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

                    MarketListResponse responseObject = ApiParseManager.parseMarket(response.body());

                    // Condition 1 with zero items asks for the empty view. Condition 1 with, say,
                    // three items forwards those three through onItemsReceived. Conditions 0 and 2
                    // become an error. Any other value reaches none of these branches, so no
                    // output callback follows.
                    if (responseObject.getCondition() == 1 &&
                            responseObject.items.size() == 0) {
                        getOutput().setEmpty();

                    } else if (responseObject.getCondition() == 1) {
                        getOutput().onItemsReceived(responseObject.items);

                    } else if (
                            responseObject.getCondition() == 2 ||
                            responseObject.getCondition() == 0
                    ) {
                        getOutput().onItemsFail(R.string.vote_condition_unknown);
                    }

                } else {

                    // Only HTTP 403 gets the access message. Any other unsuccessful status, such
                    // as 500, reuses the unknown-condition message.
                    if (response.code() == 403) {
                        getOutput().onItemsFail(R.string.no_access);
                    } else {
                        getOutput().onItemsFail(R.string.vote_condition_unknown);
                    }

                }

            }
        });
    }

}
