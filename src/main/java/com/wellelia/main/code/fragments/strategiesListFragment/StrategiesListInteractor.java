/*
 * Loads the strategies list in pages of 20 through a Retrofit service whose callbacks run on a
 * dedicated single-thread executor, and reports the results to the output. getItems resets to page
 * 1 and bumps a generation counter, while getNextPageItems requests whatever page pageIndex holds.
 * The page and generation are read together under the instance lock when a request is built. A
 * successful response advances pageIndex only if its generation still matches, so a reload during
 * paging discards stale pages. Parsed successes go to onItemsEmpty or onItemsReceived; timeouts,
 * connection errors, HTTP failures and failed conditions go to onItemsFail with a string resource.
 */
package com.wellelia.main.code.fragments.strategiesListFragment;

import androidx.annotation.NonNull;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.strategiesListFragment.interfaces.IStrategiesListInteractor;
import com.wellelia.main.code.fragments.strategiesListFragment.interfaces.IStrategiesListOutput;
import com.wellelia.main.code.managers.ApiParseManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.StrategiesListResponse;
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

public class StrategiesListInteractor extends BaseInteractor<IStrategiesListOutput> implements IStrategiesListInteractor {

    /**
     * Built once per interactor. The scalars converter hands the raw body to ApiParseManager as a
     * String. The callback executor runs onResponse and onFailure on one named background thread
     * rather than the main thread, so this interactor's callbacks are handled one at a time.
     */
    private final IWelleLiaRequestService service = new Retrofit.Builder()
            .baseUrl("https://api.strategies.example")
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor(Helper.newSingleThreadExecutor("Requester:StrategiesList"))
            .client(BaseOkHttpClient.getRetrofit().build())
            .build()
            .create(IWelleLiaRequestService.class);

    /**
     * The next 1-based page to request, guarded by this. getItems resets it to 1, and it moves to
     * requestedPage + 1 after each accepted success.
     */
    private int pageIndex = 1;

    /** Bumped by getItems so responses to requests made before a reset are ignored. */
    private int generation;


    @Override
    public void getItems() {
        // The reset and the bump happen in one locked block, so a concurrent loadStrategies never
        // pairs page 1 with the old generation.
        synchronized (this) {
            pageIndex = 1;
            generation++;
        }
        loadStrategies(false);
    }

    @Override
    public void getNextPageItems() {
        // Leaves pageIndex and generation unchanged, so the page sent is whatever the last
        // accepted success left: for example 3 after pages 1 and 2 arrived.
        loadStrategies(true);
    }

    private void loadStrategies(final boolean nextPageLoading) {
        final String access_token = LoginUtils.getToken();
        final String insert_into_db = LoginUtils.getIsMobileFlag();
        final String format = "json";
        // French falls back to English; every other language code is sent as reported.
        final String language = LangUtilities.getLang().equals("fr") ? "en" : LangUtilities.getLang();
        final String selectors = "id,title,img,status,timeframe,created_at";
        final String userID = "";
        final String ids = "";
        final int requestedPage;
        final int requestedGeneration;
        // Snapshots the page and generation together; the callback compares against these captured
        // values, not the live fields.
        synchronized (this) {
            requestedPage = pageIndex;
            requestedGeneration = generation;
        }
        final String page = String.valueOf(requestedPage);
        final String per_page = "20";
        final String sort = "";
        final Call<String> query = service.getStrategies(
                access_token,
                insert_into_db,
                format,
                language,
                selectors,
                userID,
                ids,
                page,
                per_page,
                sort,
                "",
                ""
        );

        query.enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Helper.debugRequestLog(call, t);
                // Timeouts get their own message, and every other transport failure maps to the
                // generic connection error.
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
                    synchronized (StrategiesListInteractor.this) {
                        // Drops the response if getItems ran after this request was built. For
                        // example, page 3 from generation 1 arrives after a pull-to-refresh has
                        // started generation 2.
                        if (requestedGeneration != generation) {
                            return;
                        }
                    }
                    final String raw = response.body();

                    // requestedPage is the page that was requested.
                    final StrategiesListResponse parsedResponse = ApiParseManager.parseStrategiesList(raw, requestedPage);

                    // condition 1 = success, 2 = fail, 0 = unknown
                    if ((parsedResponse.getCondition() == 1) && parsedResponse.items.size() == 0 && !nextPageLoading) {
                        getOutput().onItemsEmpty();
                        return;
                    }

                    if (parsedResponse.getCondition() == 1) {
                        // lastPage is true exactly when this page returned zero items, so paging
                        // stops only after an empty page has been fetched.
                        getOutput().onItemsReceived(parsedResponse.items, nextPageLoading, parsedResponse.items.size() == 0);
                        synchronized (StrategiesListInteractor.this) {
                            // Checked again because getItems may have reset the counter while
                            // onItemsReceived ran; advancing only for the current generation keeps
                            // a reset at page 1.
                            if (requestedGeneration == generation) {
                                pageIndex = requestedPage + 1;
                            }
                        }
                        return ;
                    }
                    // Conditions 2 and 0 both surface as the unknown-condition message.
                    if ((parsedResponse.getCondition() == 2) || parsedResponse.getCondition() == 0) {
                        getOutput().onItemsFail(R.string.vote_condition_unknown);
                    }
                } else {
                    // HTTP 403 gets the access message; any other non-2xx status uses the
                    // unknown-condition message.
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
