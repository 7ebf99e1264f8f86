/*
 * Fetches one calendar event's detail for a given id and reports the outcome to its output as
 * either a parsed CalendarInfoResponse or a string resource id. The constructor builds a Retrofit
 * service that returns raw String bodies and runs callbacks on a dedicated single-thread executor,
 * so output methods are called off the caller's thread. Each getItems call sends one asynchronous
 * request whose completion reaches onItemsReceived or onItemsFail at most once, chosen by HTTP
 * status, parsed condition or failure type.
 */
package com.wellelia.main.code.fragments.calendarInfoFragment;

import androidx.annotation.NonNull;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.calendarInfoFragment.interfaces.ICalendarInfoInteractor;
import com.wellelia.main.code.fragments.calendarInfoFragment.interfaces.ICalendarInfoOutput;
import com.wellelia.main.code.managers.ApiParseManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.CalendarInfoResponse;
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

public class CalendarInfoInteractor extends BaseInteractor<ICalendarInfoOutput> implements ICalendarInfoInteractor {
    private final IWelleLiaRequestService requestService;

    public CalendarInfoInteractor() {
        // ScalarsConverterFactory keeps the body as a plain String for ApiParseManager to parse,
        // and the named executor decides which thread runs onResponse and onFailure.
        requestService = new Retrofit.Builder()
                .baseUrl("https://api.service.example")
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(Helper.newSingleThreadExecutor("Requester:CalendarInfo"))
                .client(BaseOkHttpClient.getRetrofit().build())
                .build()
                .create(IWelleLiaRequestService.class);
    }

    @Override
    public void getItems(String id) {
        // Sends the id with the stored token, mobile flag and language, a fixed list of fields to
        // return, and the timezone value plus 120 as a decimal string, so a timezone value of 60
        // is sent as "180".
        requestService.getCalendarDetail(
                id,
                LoginUtils.getToken(),
                LoginUtils.getIsMobileFlag(),
                LangUtilities.getLang(),
                "id,time,country_code,country_name,event,priority,previous,forecast,actual,events,lang,event_description,created_at",
                String.valueOf(TimezoneUtilities.getTimezoneValue() + 120),
                "json"
        ).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Helper.debugRequestLog(call, response);

                if (response.isSuccessful()) {
                    CalendarInfoResponse responseObj = ApiParseManager.parseCalendarInfo(response.body());
                    // Only conditions 1 and 2 are reported; a response with any other condition
                    // leads to no output call.
                    if (responseObj.getCondition() == 1) {
                        getOutput().onItemsReceived(responseObj);
                    } else if (responseObj.getCondition() == 2) {
                        getOutput().onItemsFail(R.string.vote_condition_unknown);
                    }
                } else {
                    // A 403 status maps to the no-access message; every other unsuccessful status
                    // gets the generic unknown-condition message.
                    if (response.code() == 403)
                        getOutput().onItemsFail(R.string.no_access);
                    else
                        getOutput().onItemsFail(R.string.vote_condition_unknown);
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Helper.debugRequestLog(call, t);

                // A timeout is told apart from other transport failures so the user sees a
                // distinct message.
                if (t instanceof SocketTimeoutException)
                    getOutput().onItemsFail(R.string.timeout_error);
                else
                    getOutput().onItemsFail(R.string.connection_error);
            }
        });
    }
}
