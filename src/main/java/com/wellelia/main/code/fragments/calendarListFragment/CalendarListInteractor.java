/*
 * Fetches the calendar list for one day and reports the outcome to an ICalendarListOutput.
 * getItems turns the yyyy-MM-dd date into a request window on the io scheduler, and
 * requestCalendar sends it through Retrofit. The raw String body is then parsed for that day, and
 * handleResponse picks empty, items or failure. Retrofit callbacks run on a Helper single-thread
 * executor and parsing runs on io, so output calls arrive on background threads. Each subscription
 * is added to the base class's disposables.
 */
package com.wellelia.main.code.fragments.calendarListFragment;

import androidx.annotation.NonNull;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.calendarListFragment.interfaces.ICalendarListInteractor;
import com.wellelia.main.code.fragments.calendarListFragment.interfaces.ICalendarListOutput;
import com.wellelia.main.code.managers.ApiParseManager;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.CalendarListResponse;
import com.wellelia.main.code.services.IWelleLiaRequestService;
import com.wellelia.main.code.utils.BaseOkHttpClient;
import com.wellelia.main.code.utils.LangUtilities;
import com.wellelia.main.code.utils.LoginUtils;
import com.wellelia.main.code.utils.TimezoneUtilities;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class CalendarListInteractor extends BaseInteractor<ICalendarListOutput> implements ICalendarListInteractor {

	/**
	 * The scalar converter keeps the body as a raw String for ApiParseManager, and the callback
	 * executor moves Retrofit callbacks onto one named thread per interactor.
	 */
	private final IWelleLiaRequestService requestService = new Retrofit.Builder()
			.baseUrl("https://api.market-calendar.example")
			.addConverterFactory(ScalarsConverterFactory.create())
			.callbackExecutor(Helper.newSingleThreadExecutor("Requester:CalendarList"))
			.client(BaseOkHttpClient.getRetrofit().build())
			.build()
			.create(IWelleLiaRequestService.class);

	/**
	 * Immutable result of computeDateRange, holding the requested day plus the from and to bounds
	 * sent to the server.
	 */
	private class DateRange {

		private final String date;
		private final String fromTime;
		private final String toTime;

		public DateRange(String date, String fromTime, String toTime) {
			this.date = date;
			this.fromTime = fromTime;
			this.toTime = toTime;
		}

		public String getDate() {
			return date;
		}

		public String getFromTime() {
			return fromTime;
		}

		public String getToTime() {
			return toTime;
		}

	}

	/** Делаем запрос на сервер чтобы получить календарь. **/
	private void requestCalendar(DateRange dateRange) {
		// Country and priority filters come from preferences and default to an empty string and
		// "1,2,3". The timezone argument is the TimezoneUtilities value plus 120, sent as a
		// string.
		requestService.getCalendar(LoginUtils.getToken(), LoginUtils.getIsMobileFlag(), "json", LangUtilities.getLang(), BasePreferencesManager.getString("CALENDAR_COUNTRIES", ""), dateRange.getFromTime(), dateRange.getToTime(), "", "6000", "id", "desc", BasePreferencesManager.getString("CALENDAR_PRIORITY", "1,2,3"), "id,time,country_code,country_name,event,priority,previous,forecast,actual,lang,created_at", String.valueOf(TimezoneUtilities.getTimezoneValue() + 120)).enqueue(new Callback<String>() {
			/** Обрабатывает разобранный ответ сервера. **/
			private void handleResponse(CalendarListResponse response) throws Exception {
				// Condition 1 with no items maps to setEmpty, and condition 1 with items maps to
				// onItemsReceived. Condition 0 or 2 gives a generic failure; any other condition
				// value calls nothing on the output.
				if (response.getCondition()==1 && response.items.size() == 0) {
					getOutput().setEmpty();
				} else if (response.getCondition() == 1) {
					getOutput().onItemsReceived(response.items);
				} else if (response.getCondition() == 2 || response.getCondition() == 0) {
					getOutput().onItemsFail(R.string.vote_condition_unknown);
				}
			}

			@Override
			public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
				Helper.debugRequestLog(call, t);
				// Timeouts get their own message; every other transport failure is reported as a
				// connection error.
				if(t instanceof SocketTimeoutException){
					getOutput().onItemsFail(R.string.timeout_error);
				} else {
					getOutput().onItemsFail(R.string.connection_error);
				}

			}

			@Override
			public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
				Helper.debugRequestLog(call, response);
				if (response.isSuccessful()) {
					// Parsing runs on the io scheduler. A parse error is logged and reported to the
					// output as a generic error.
					getDisposables().add(ApiParseManager.parseCalendarForDay(response.body(), dateRange.getDate()).subscribeOn(Schedulers.io()).subscribe(this::handleResponse, throwable -> {
						FileLogManager.e(throwable);
						getOutput().onItemsFail(R.string.vote_condition_unknown);
					}));
				} else if(response.code()==403) {
					getOutput().onItemsFail(R.string.no_access);
				} else {
					getOutput().onItemsFail(R.string.vote_condition_unknown);
				}
			}
		});
	}

	private Single<DateRange> createDateRange(String date) {
		// Single.create routes an exception thrown by computeDateRange to onError. A date that
		// fails to parse is therefore only logged in getItems, and no request is sent.
		return Single.create(emitter -> computeDateRange(date, emitter));
	}

	private void computeDateRange(String date, SingleEmitter emitter) throws Exception {
		// The window starts 720 minutes before midnight and ends 840 minutes after 23:59. The
		// server range thus runs from 12 h before the day to 14 h after its last minute.
		String fromTime = Helper.shiftDateToMinutes("yyyy-MM-dd HH:mm:ss", date + " 00:00:00", -720);//интервал в 12 часов
		String toTime = Helper.shiftDateToMinutes("yyyy-MM-dd HH:mm:ss", date + " 23:59:00", 840);
		emitter.onSuccess(new DateRange(date, fromTime, toTime));
	}

	@Override
	public void getItems(String date) {
		// The date must be yyyy-MM-dd, because computeDateRange appends a time and parses with
		// yyyy-MM-dd HH:mm:ss. Both the window computation and the enqueue of the request happen
		// on the io scheduler.
		getDisposables().add(createDateRange(date).subscribeOn(Schedulers.io()).subscribe(this::requestCalendar, FileLogManager::e));
	}

}
