/*
 * Fetches pages of analytics list items over Retrofit for one analytics type and reports each
 * outcome to an IAnalListOutput. getItems starts a fresh load from page 1 and bumps a generation
 * counter, while getNextPageItems asks for the page after the last one received. Both go through
 * loadItems, which reads filter settings from preferences, sends the request and handles the reply
 * on a dedicated callback executor. The page and generation fields are shared between callers and
 * that executor, so every read and write of them happens under the instance lock.
 */
package com.wellelia.main.code.fragments.analListFragment;

import androidx.annotation.NonNull;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.analListFragment.interfaces.IAnalListInteractor;
import com.wellelia.main.code.fragments.analListFragment.interfaces.IAnalListOutput;
import com.wellelia.main.code.managers.ApiParseManager;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.DateFilterManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.AnalyticsListResponse;
import com.wellelia.main.code.objects.DateIntervalElement;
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

public class AnalListInteractor extends BaseInteractor<IAnalListOutput> implements IAnalListInteractor {
    /**
     * Next page to request. It starts at 1 and advances only after a condition-1 reply of the
     * current generation is passed on as items.
     */
    private int page = 1;
    /**
     * Incremented by each getItems call. A reply whose snapshot differs from this value is
     * dropped, so a refresh discards successful replies to older requests.
     */
    private int generation = 0;
    private final IWelleLiaRequestService requestService;
    /**
     * Selects which preference keys are read and is also sent as a request parameter. An empty
     * value selects the ALL_ANAL keys in loadItems.
     */
    private String analyticsType;

    public AnalListInteractor() {
        this.analyticsType = "";

        // Retrofit delivers callbacks on the single-thread executor passed here, not on the main
        // thread, so outputs have to move UI work to the UI thread themselves.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl("https://api.market-news.example")
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(Helper.newSingleThreadExecutor("Requester:AnalList" + analyticsType))
                .client(BaseOkHttpClient.getRetrofit().build());


        Retrofit retrofit = builder.build();


        requestService = retrofit.create(IWelleLiaRequestService.class);
    }

    private void loadItems(final boolean isPaginationRequest) {
        String lang = LangUtilities.getLang();

        DateIntervalElement intervalElement;
        String pairLike;
        String order;

        // Each type reads its own date interval, sort order and pair filter from preferences. The
        // defaults are created_at and an empty pair.
        switch (analyticsType) {
            case "fundamental":
                intervalElement = DateFilterManager.getDateInterval(
                        "FUND_ANAL_DATE_INTERVAL",
                        "FUND_ANAL_DATE_FROM",
                        "FUND_ANAL_DATE_TO"
                );

                order = BasePreferencesManager.getString("FUND_ANAL_ORDER", "created_at");
                pairLike = BasePreferencesManager.getString("FUND_ANAL_PAIR_LIKE", "");

                // Fundamental analytics requested in Turkish fall back to English. The other types
                // keep the app language.
                if (lang.equals("tr")) lang = "en";
                break;
            case "technical":
                intervalElement = DateFilterManager.getDateInterval(
                        "TECH_ANAL_DATE_INTERVAL",
                        "TECH_ANAL_DATE_FROM",
                        "TECH_ANAL_DATE_TO"
                );

                order = BasePreferencesManager.getString("TECH_ANAL_ORDER", "created_at");
                pairLike = BasePreferencesManager.getString("TECH_ANAL_PAIR_LIKE", "");
                break;
            default:
                intervalElement = DateFilterManager.getDateInterval(
                        "ALL_ANAL_DATE_INTERVAL",
                        "ALL_ANAL_DATE_FROM",
                        "ALL_ANAL_DATE_TO"
                );

                order = BasePreferencesManager.getString("ALL_ANAL_ORDER", "created_at");
                pairLike = BasePreferencesManager.getString("ALL_ANAL_PAIR_LIKE", "");
                break;
        }

        String filter = "created_at,id,title,pair_,type,type_,direction" + "";

        String userToken = LoginUtils.getToken();

        final int requestPage;
        final int requestGeneration;
        // Both values are snapshotted together, so the callback compares against exactly what this
        // request was sent with.
        synchronized (this) {
            requestPage = page;
            requestGeneration = generation;
        }

        // Each request asks for 20 items per page.
        Call<String> call = requestService.getAnalytics(20, userToken, LoginUtils.getIsMobileFlag(), lang, analyticsType,
                requestPage,
                order,
                pairLike,
                intervalElement.getFrom(), intervalElement.getTo(),
                filter,
                TimezoneUtilities.getTimezone(),
                "json");

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Helper.debugRequestLog(call, response);

                if (response.isSuccessful()) {
                    synchronized (AnalListInteractor.this) {
                        // This reply is stale because getItems ran after the request was sent.
                        // Example: page 2 is in flight under generation 1, the user refreshes
                        // (generation 2, page 1), and the page-2 reply is ignored here.
                        if (requestGeneration != generation) return;
                    }
                    AnalyticsListResponse parsedElements = ApiParseManager.parseAnalyticsList(response.body(), requestPage);

                    // Condition 1 with no items on a first load means the list is empty. On a
                    // pagination load, an empty page is instead passed on as the last page.
                    if (parsedElements.getCondition() == 1 &&
                            parsedElements.items.size() == 0 && !isPaginationRequest
                    ) {
                        getOutput().onItemsEmpty();
                        return;
                    } else if (parsedElements.getCondition() == 1) {
                        getOutput().onItemsReceived(parsedElements.items, isPaginationRequest, parsedElements.items.size() == 0);

                        synchronized (AnalListInteractor.this) {
                            // This is re-checked because getItems may have reset page while the
                            // output ran. Example: a page-1 reply sets page to 2 for the next
                            // getNextPageItems.
                            if (requestGeneration == generation) page = requestPage + 1;
                        }

                        return;
                    } else if (parsedElements.getCondition() == 2 ||
                            (parsedElements.getCondition() == 0)
                    ) {
                        getOutput().onItemsFail(R.string.vote_condition_unknown);
                        return;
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

                // Timeouts are told apart from other transport failures.
                if (t instanceof SocketTimeoutException) {
                    getOutput().onItemsFail(R.string.timeout_error);
                } else {
                    getOutput().onItemsFail(R.string.connection_error);
                }
            }
        });
    }

    @Override
    public void getItems() {
        // Resetting page and bumping generation under the lock invalidates any outstanding reply
        // before the new request is sent.
        synchronized (this) {
            page = 1;
            generation++;
        }

        loadItems(false);
    }

    @Override
    public void getNextPageItems() {
        // The generation is kept, so this reply is accepted unless a getItems call follows it.
        loadItems(true);
    }

    /**
     * Read on every loadItems call, so it must be set before the first load.
     */
    public void setAnalyticsType(String analyticsType) {
        this.analyticsType = analyticsType;
    }
}
