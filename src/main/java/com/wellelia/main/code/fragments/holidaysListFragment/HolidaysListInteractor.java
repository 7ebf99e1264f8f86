/*
 * Fetches the holidays for one period from the server and reports the outcome to the presenter
 * through the output interface. The response text is parsed and, when any countries are stored in
 * preferences, trimmed to those countries. It is then sorted into items, empty or error by its
 * condition value and HTTP status. Callbacks run on a dedicated single-thread executor rather than
 * the main thread, so receivers must switch threads before touching views.
 */
package com.wellelia.main.code.fragments.holidaysListFragment;

import androidx.annotation.NonNull;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.holidaysListFragment.interfaces.IHolidaysListInteractor;
import com.wellelia.main.code.fragments.holidaysListFragment.interfaces.IHolidaysListOutput;
import com.wellelia.main.code.managers.ApiParseManager;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.HolidaysListResponse;
import com.wellelia.main.code.services.IWelleLiaRequestService;
import com.wellelia.main.code.utils.BaseOkHttpClient;
import com.wellelia.main.code.utils.LangUtilities;
import com.wellelia.main.code.utils.LoginUtils;

import java.net.SocketTimeoutException;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class HolidaysListInteractor extends BaseInteractor<IHolidaysListOutput> implements IHolidaysListInteractor {

    /**
     * Each interactor builds its own service. The scalars converter returns the raw body as a
     * String, which ApiParseManager then parses.
     */
    private final IWelleLiaRequestService requestService = new Retrofit.Builder()
            .baseUrl("https://api.trading-app.example")
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor(Helper.newSingleThreadExecutor(
                    "Requester:HolidaysList")
            )
            .client(BaseOkHttpClient.getRetrofit().build())
            .build().create(IWelleLiaRequestService.class);

    @Override
    public void getItems(String period) {
        // The language codes fr and pl are replaced with en for this request; every other code is
        // sent unchanged.
        String lang = LangUtilities.getLang();
        requestService.getHolidays(
                LoginUtils.getToken(),
                LoginUtils.getIsMobileFlag(),
                "json",
                lang.equals("fr") || lang.equals("pl") ? "en" : lang,
                period,
                "",
                "",
                "",
                ""
        ).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Helper.debugRequestLog(call, response);
                if (response.isSuccessful()) {
                    HolidaysListResponse holidaysListResponse = ApiParseManager.parseHolidays(response.body());
                    // Read before the null check below. A null or zero-length selection leaves the
                    // list unfiltered.
                    String[] selectedCountries = BasePreferencesManager.getSplittedValues("HOLIDAYS_COUNTRIES", ",");
                    if (holidaysListResponse == null) {
                        getOutput().onItemsFail(R.string.vote_condition_unknown);
                        return;
                    } else if (selectedCountries != null && selectedCountries.length > 0) {
                        if (holidaysListResponse.items != null && holidaysListResponse.items.size() > 0) {
                            // Walks from the end so that each removal only shifts items already
                            // checked. Example: with a selection of US and GB and items US, JP,
                            // GB, index 2 stays, index 1 is removed and index 0 stays, leaving US
                            // and GB.
                            for (int i = holidaysListResponse.items.size() - 1; i >= 0; i--) {
                                if (!Arrays.asList(selectedCountries).contains(holidaysListResponse.items.get(i).getCountryCode())) {
                                    holidaysListResponse.items.remove(i);
                                }
                            }
                        }
                    }
                    // Condition 1 with a non-null but empty list, including one emptied by the
                    // filter above, reports empty. A null list with condition 1 falls through to
                    // onItemsReceived.
                    if (holidaysListResponse.getCondition() == 1) {
                        if (holidaysListResponse.items != null && holidaysListResponse.items.size() == 0) {
                            getOutput().setEmpty();
                            return;
                        }
                    }
                    if (holidaysListResponse.getCondition() == 1) {
                        getOutput().onItemsReceived(holidaysListResponse.items);
                    } else if (holidaysListResponse.getCondition() == 2 || holidaysListResponse.getCondition() == 0){
                        getOutput().onItemsFail(R.string.vote_condition_unknown);
                    }
                } else {
                    // HTTP 403 maps to the no-access message, and every other unsuccessful status
                    // maps to the generic one.
                    if (response.code() == 403) {
                        getOutput().onItemsFail(R.string.no_access);
                    } else {
                        getOutput().onItemsFail(R.string.vote_condition_unknown);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Helper.debugRequestLog(call, t);
                // Timeouts get their own message; every other transport failure is reported as a
                // connection error.
                if (t instanceof SocketTimeoutException) {
                    getOutput().onItemsFail(R.string.timeout_error);
                } else {
                    getOutput().onItemsFail(R.string.connection_error);
                }
            }
        });
    }
}
