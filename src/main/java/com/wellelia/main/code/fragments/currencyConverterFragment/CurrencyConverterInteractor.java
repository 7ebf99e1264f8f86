/*
 * Fetches currency rates from the rates service and reports the outcome to the output.
 * getCurrencyRates enqueues an asynchronous request whose callbacks run on a dedicated
 * single-thread executor. A successful body is parsed, cut down to the currencies listed in
 * preferences and passed to onCurrencyRatesReceived. Failure paths that the code reaches end in
 * onCurrencyRatesFail with a string resource id.
 */
package com.wellelia.main.code.fragments.currencyConverterFragment;

import androidx.annotation.NonNull;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.currencyConverterFragment.interfaces.ICurrencyConverterInteractor;
import com.wellelia.main.code.fragments.currencyConverterFragment.interfaces.ICurrencyConverterOutput;
import com.wellelia.main.code.managers.ApiParseManager;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.CurrencyConverterResponse;
import com.wellelia.main.code.services.IWelleLiaRequestService;
import com.wellelia.main.code.utils.BaseOkHttpClient;
import com.wellelia.main.code.utils.LoginUtils;

import java.net.SocketTimeoutException;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class CurrencyConverterInteractor
        extends BaseInteractor<ICurrencyConverterOutput>
        implements ICurrencyConverterInteractor {

    /**
     * Built once per interactor with a scalars converter, so responses arrive as raw strings for
     * ApiParseManager to parse. callbackExecutor makes onResponse and onFailure run on the named
     * single thread instead of the main thread, so the output has to switch threads itself before
     * it touches any view.
     */
    private final IWelleLiaRequestService requestService = new Retrofit.Builder().baseUrl("https://api.rates-provider.example")
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor(Helper.newSingleThreadExecutor("Requester:CurrencyConverter"))
            .client(BaseOkHttpClient.getRetrofit().build())
            .build()
            .create(IWelleLiaRequestService.class);

    @Override
    public void getCurrencyRates() {
        requestService.getCurrencyConverterValues(
                LoginUtils.getToken(),
                LoginUtils.getIsMobileFlag(),
                "json").enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Helper.debugRequestLog(call, response);
                if (response.isSuccessful()) {
                    CurrencyConverterResponse respObj = ApiParseManager.parseCurrencyConverterRates(response.body());
                    // The preference is read as a comma-separated list; when it is null or empty,
                    // every parsed rate is kept.
                    String[] ccs = BasePreferencesManager.getSplittedValues("CONVERTER_CURRENCIES",",");
                    if (respObj == null) {
                        getOutput().onCurrencyRatesFail(R.string.vote_condition_unknown);
                        return;
                    }
                    // Keep only the currencies chosen in the preferences
                    if (ccs != null && ccs.length > 0 && respObj.items != null && respObj.items.size() > 0) {
                        // Walks backwards so that remove(i) only shifts items already checked;
                        // with items [EUR, USD, GBP] and the preference "USD,EUR", i=2 drops GBP
                        // and the other two stay.
                        for (int i = respObj.items.size() - 1; i >= 0; i--)
                            if (!Arrays.asList(ccs).contains(respObj.items.get(i).getCurrency()))
                                respObj.items.remove(i);
                    }
                    // Only condition 1 counts as success; conditions 0 and 2 are reported as an
                    // unknown error.
                    if (respObj.getCondition() == 1)
                        getOutput().onCurrencyRatesReceived(respObj.items);
                    else if (respObj.getCondition() == 2 || respObj.getCondition() == 0)
                        getOutput().onCurrencyRatesFail(R.string.vote_condition_unknown);
                    return;
                }
                // For a non-success HTTP response, 403 maps to the no-access message and any other
                // code maps to the generic one.
                if (response.code() == 403)
                    getOutput().onCurrencyRatesFail(R.string.no_access);
                else
                    getOutput().onCurrencyRatesFail(R.string.vote_condition_unknown);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Helper.debugRequestLog(call,t);
                // A timeout gets its own message; any other transport failure is reported as a
                // connection error.
                if (t instanceof SocketTimeoutException)
                    getOutput().onCurrencyRatesFail(R.string.timeout_error);
                else
                    getOutput().onCurrencyRatesFail(R.string.connection_error);
            }
        });
    }
}
