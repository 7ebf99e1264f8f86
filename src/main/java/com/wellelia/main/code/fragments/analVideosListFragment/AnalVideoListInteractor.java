/*
 * Loads pages of the video analytics list over Retrofit as raw strings and reports each outcome to
 * the IAnalVideoListOutput held by BaseInteractor. getItems resets the page counter to 1 and
 * loads, while getNextPageItems loads whatever page the counter holds. Both go through loadItems,
 * which builds the request from the stored date filter, pair filter, language, token and timezone.
 * The counter advances only after a parsed page with condition 1, so a failed request leaves it on
 * the same page for a retry. Callbacks run on the executor from Helper.newSingleThreadExecutor, so
 * the presenter moves results to the UI thread itself.
 */
package com.wellelia.main.code.fragments.analVideosListFragment;

import androidx.annotation.NonNull;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.analVideosListFragment.interfaces.IAnalVideoListInteractor;
import com.wellelia.main.code.fragments.analVideosListFragment.interfaces.IAnalVideoListOutput;
import com.wellelia.main.code.managers.ApiParseManager;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.DateFilterManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.DateIntervalElement;
import com.wellelia.main.code.objects.VideoAnalyticsListResponse;
import com.wellelia.main.code.services.IWelleLiaRequestService;
import com.wellelia.main.code.utils.BaseOkHttpClient;
import com.wellelia.main.code.utils.LangUtilities;
import com.wellelia.main.code.utils.LoginUtils;
import com.wellelia.main.code.utils.TimezoneUtilities;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AnalVideoListInteractor extends BaseInteractor<IAnalVideoListOutput> implements IAnalVideoListInteractor {
    /**
     * 1-based number of the page the next loadItems call requests; getItems resets it and each
     * condition-1 response advances it.
     */
    private int currentPage = 1;

    /**
     * The scalars converter returns the body as a plain String for ApiParseManager to parse, and
     * callbacks go to a named single-thread executor instead of Retrofit's default callback
     * executor.
     */
    private final IWelleLiaRequestService requestService = new Retrofit.Builder()
            .baseUrl("https://api.example")
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor(Helper.newSingleThreadExecutor("Requester:AnalVideoList"))
            .client(BaseOkHttpClient.getRetrofit().build())
            .build()
            .create(IWelleLiaRequestService.class);

    /**
     * next_page_loading tells the output whether to append the page or replace the list, and
     * decides how an empty page is reported.
     */
    private void loadItems(final boolean next_page_loading) {
        // Date bounds come from the interval stored under these preference keys, so a changed
        // filter only takes effect on the next request.
        DateIntervalElement date = DateFilterManager.getDateInterval("VIDEO_ANAL_DATE_INTERVAL", "VIDEO_ANAL_DATE_FROM", "VIDEO_ANAL_DATE_TO");

        // When Helper.stringContain finds the app language among the listed codes, "en" is sent
        // instead; the pair filter falls back to an empty string when nothing is stored.
        Call<String> call = this.requestService.getVideoAnalytics(10, LoginUtils.getToken(), LoginUtils.getIsMobileFlag(),
                Helper.stringContain(LangUtilities.getLang(), new String[]{"fr", "th", "id", "tr", "ms", "fa"}) ? "en" : LangUtilities.getLang(),
                this.currentPage, BasePreferencesManager.getString("VIDEO_ANAL_PAIR_LIKE", ""),
                date.getFrom(), date.getTo(), TimezoneUtilities.getTimezone(), "json");

        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Helper.debugRequestLog(call, t);
                // A socket timeout gets its own message; every other transport failure is reported
                // as a connection error.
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
                    // The current page number goes to the parser with the body, before it is
                    // incremented below.
                    VideoAnalyticsListResponse resp = ApiParseManager.parseVideoAnalyticsList(response.body(), currentPage);

                    // Only an empty first page counts as an empty list. Example: getItems sets
                    // page 1, and ten items come back, giving onItemsReceived(items, false, false)
                    // and page 2. getNextPageItems then gets zero items, giving
                    // onItemsReceived(empty, true, true) and page 3.
                    if (resp.getCondition() == 1 && resp.items.size() == 0 && !next_page_loading) {
                        getOutput().onItemsEmpty();
                    } else if (resp.getCondition() == 1) {
                        // an empty page marks the end of the list
                        getOutput().onItemsReceived(resp.items, next_page_loading, resp.items.size() == 0);
                        // The increment happens after the output call, so the page delivered is
                        // the page that was requested.
                        currentPage++;
                    } else if (resp.getCondition() == 2 || resp.getCondition() == 0) {
                        // Conditions 2 and 0 are both shown as the same unknown-condition error.
                        getOutput().onItemsFail(R.string.vote_condition_unknown);
                    }
                } else {
                    // HTTP 403 maps to a no-access message; any other non-2xx code uses the
                    // generic unknown-condition message.
                    if (response.code() == 403) {
                        getOutput().onItemsFail(R.string.no_access);
                    } else {
                        getOutput().onItemsFail(R.string.vote_condition_unknown);
                    }
                }
            }
        });
    }

    @Override
    public void getItems() {
        // The reset makes a refresh or first load always start again from page 1, whatever was
        // paged before.
        this.currentPage = 1;
        loadItems(false);
    }

    @Override
    public void getNextPageItems() {
        // No reset here, so this continues from the page after the last one delivered.
        loadItems(true);
    }
}
