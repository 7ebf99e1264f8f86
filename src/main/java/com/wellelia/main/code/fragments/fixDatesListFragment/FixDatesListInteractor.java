/*
 * Fetches pages of fix-date entries from a remote API through Retrofit and reports each outcome to
 * the output, normally the presenter. Each request asks for 20 entries sorted by date descending,
 * bounded by a date interval read from DateFilterManager. getItems resets the page counter to 1
 * before fetching, while getNextPageItems fetches whatever page the counter holds. The counter is
 * shared between callers and network callbacks, which run on a dedicated single-thread executor;
 * it advances only after a successful response, and only if no reset happened while that request
 * was in flight. The raw String body is parsed by ApiParseManager, and its condition value routes
 * to the empty, received or fail callback.
 */
package com.wellelia.main.code.fragments.fixDatesListFragment;

import androidx.annotation.NonNull;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.fixDatesListFragment.interfaces.IFixDatesListInteractor;
import com.wellelia.main.code.fragments.fixDatesListFragment.interfaces.IFixDatesListOutput;
import com.wellelia.main.code.managers.ApiParseManager;
import com.wellelia.main.code.managers.DateFilterManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.DateIntervalElement;
import com.wellelia.main.code.objects.FixDatesListResponse;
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

/**
 * Interactor
 * Interacts with managers, services and storages
 */

public class FixDatesListInteractor extends BaseInteractor<IFixDatesListOutput> implements IFixDatesListInteractor {

    /**
     * Built once in the constructor; its callbacks run on the single-thread executor, not the UI
     * thread, so output receivers must hop to the UI thread themselves.
     */
    private final IWelleLiaRequestService requestService;
    /**
     * 1-based number of the next page to request; volatile so reads outside the lock see the
     * latest value, while writes happen under the lock on this.
     */
    private volatile int page = 1;

    public FixDatesListInteractor() {
        // The scalars converter keeps the body as a plain String, which ApiParseManager parses
        // afterwards.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.market-data.example")
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(Helper.newSingleThreadExecutor("Requester:FixDatesList"))
                .client(BaseOkHttpClient.getRetrofit().build())
                .build();
        this.requestService = retrofit.create(IWelleLiaRequestService.class);
    }

    @Override
    public void getItems() {
        // The reset takes the same monitor as the increment in onResponse, so the two can never
        // interleave.
        synchronized (this) {
            this.page = 1;
        }
        // nextPage false means an empty result shows the empty state and delivered items replace
        // the list rather than append.
        fetchFixDates(false);
    }

    @Override
    public void getNextPageItems() {
        // No reset here; the counter moves only when a response for the current page succeeds.
        fetchFixDates(true);
    }

    private void fetchFixDates(final boolean nextPage) {
        // The interval is read under the DIVIDENDS_* keys, and its from and to values become the
        // last two request arguments.
        final DateIntervalElement intervalData = DateFilterManager.getDateInterval(
                "DIVIDENDS_DATE_INTERVAL",
                "DIVIDENDS_DATE_FROM",
                "DIVIDENDS_DATE_TO"
        );

        // Only "fr" is swapped for "en"; any other language passes through, for example "de" stays
        // "de".
        String lang = LangUtilities.getLang().equals("fr") ? "en" : LangUtilities.getLang();

        // Snapshot of the page this request asks for, so the callback can tell whether a refresh
        // reset the counter meanwhile.
        final int requestedPage = page;

        // Arguments are positional and must follow the parameter order of
        // IWelleLiaRequestService.getFixDates; page size 20 and sort date:desc are fixed.
        requestService.getFixDates(
                LoginUtils.getToken(),
                LoginUtils.getIsMobileFlag(),
                "json",
                lang,
                "",
                String.valueOf(requestedPage),
                "20",
                "date:desc",
                intervalData.getFrom(),
                intervalData.getTo()
        ).enqueue(
                new Callback<String>() {
                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                        Helper.debugRequestLog(call, t);

                        // A timeout gets its own message; every other transport failure maps to
                        // the connection error.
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
                            FixDatesListResponse fixDatesListResponse = ApiParseManager.parseFixDatesList(response.body());

                            // Empty on the first page shows the empty state; empty on a later page
                            // is delivered as an empty append flagged as the last page.
                            if (fixDatesListResponse.getCondition() == 1 && fixDatesListResponse.items.size() == 0 && !nextPage) {
                                getOutput().onItemsEmpty();
                            } else if (fixDatesListResponse.getCondition() == 1) {
                                // The third argument is true only when the page came back with
                                // zero items, so a short page such as 7 items is not flagged as
                                // last.
                                getOutput().onItemsReceived(fixDatesListResponse.items, nextPage, fixDatesListResponse.items.size() == 0);

                                //increment page for next items request, unless a refresh reset it meanwhile
                                synchronized (FixDatesListInteractor.this) {
                                    // Example: page 3 is requested, then a refresh sets page to 1
                                    // before the response; 1 != 3, so page stays 1 for the
                                    // refreshed list.
                                    if (page == requestedPage) {
                                        page++;
                                    }
                                }
                            } else if (fixDatesListResponse.getCondition() == 2 || fixDatesListResponse.getCondition() == 0) {
                                getOutput().onItemsFail(R.string.vote_condition_unknown);
                            }
                        } else if (response.code() == 403) {
                            getOutput().onItemsFail(R.string.no_access);
                        } else {
                            getOutput().onItemsFail(R.string.vote_condition_unknown);
                        }
                    }
                }
        );
    }
}
