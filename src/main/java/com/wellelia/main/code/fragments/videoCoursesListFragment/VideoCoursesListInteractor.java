/*
 * Loads the video course list from the server and reports the result to the
 * IVideoCoursesListOutput held by BaseInteractor. The constructor builds one Retrofit service that
 * returns raw string bodies. getItems sends the request asynchronously, parses the body with
 * ApiParseManager, and maps the response condition or HTTP status to the output's empty, received
 * or fail callback. The callbacks run on this interactor's own single-thread executor, not on the
 * Android main thread.
 */
package com.wellelia.main.code.fragments.videoCoursesListFragment;

import androidx.annotation.NonNull;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.videoCoursesListFragment.interfaces.IVideoCoursesListInteractor;
import com.wellelia.main.code.fragments.videoCoursesListFragment.interfaces.IVideoCoursesListOutput;
import com.wellelia.main.code.managers.ApiParseManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.VideoCoursesListResponse;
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

public class VideoCoursesListInteractor extends BaseInteractor<IVideoCoursesListOutput> implements IVideoCoursesListInteractor {

	/**
	 * Created once in the constructor and reused by every getItems call.
	 */
	private final IWelleLiaRequestService requestService;
	
	public VideoCoursesListInteractor() {
		// ScalarsConverterFactory keeps the response body as a plain String, so parsing is left to
		// ApiParseManager. callbackExecutor makes onResponse and onFailure run on a dedicated
		// single thread instead of the main thread.
		Retrofit requestService = new Retrofit.Builder()
				.baseUrl("https://api.service.example")
				.addConverterFactory(ScalarsConverterFactory.create())
				.callbackExecutor(Helper.newSingleThreadExecutor("Requester:VideoCoursesList"))
				.client(BaseOkHttpClient.getRetrofit().build())
				.build();
		
		this.requestService = requestService.create(IWelleLiaRequestService.class);
	}
	
	@Override
	public void getItems () {

		String lang = LangUtilities.getLang();
		// When Helper.stringContain matches the current language against fr, pt, th or ms, the
		// request asks for en content instead.
		if (Helper.stringContain(lang, new String[]{"fr", "pt", "th", "ms"}))
			lang = "en"; // fake change language
		
		// The token and mobile flag are read from LoginUtils on each call, so every request uses
		// the current login state. The format argument is always json.
		Call<String> tickerCall = requestService.getVideoCourses(
				LoginUtils.getToken(),
				LoginUtils.getIsMobileFlag(),
				"json",
				lang);

		tickerCall.enqueue(new Callback<String>() {

			@Override
			public void onFailure (@NonNull Call<String> call, @NonNull Throwable e) {
				Helper.debugRequestLog(call, e);
				
				// A timeout gets its own message, and every other transport failure is reported as
				// a connection error.
				if (e instanceof SocketTimeoutException) {
					getOutput().onItemsFail(R.string.timeout_error);
					
				} else {
					getOutput().onItemsFail(R.string.connection_error);
				}
			}

			@Override
			public void onResponse (@NonNull Call<String> call, @NonNull Response<String> response) {
				Helper.debugRequestLog(call, response);
				
				if (response.isSuccessful()) {
					VideoCoursesListResponse videoCoursesListResponse = ApiParseManager.parseVideoCoursesList(response.body());
					// With condition 1, zero items are reported as empty and a non-empty list goes
					// to onItemsReceived. Conditions 2 and 0 become a failure, and any other
					// condition value reaches no output method.
					if (videoCoursesListResponse.getCondition() == 1 && videoCoursesListResponse.items.size() == 0) {
						getOutput().onItemsEmpty();
						
					} else if (videoCoursesListResponse.getCondition() == 1) {
						getOutput().onItemsReceived(videoCoursesListResponse.items);

					} else if (videoCoursesListResponse.getCondition() == 2 || videoCoursesListResponse.getCondition() == 0) {
						getOutput().onItemsFail(R.string.vote_condition_unknown);
					}
					
				} else if (response.code() == 403) {
					// Ошибка доступа
					getOutput().onItemsFail(R.string.no_access);
					
				} else {
					// Any unsuccessful status other than 403 uses the same generic message as
					// conditions 0 and 2.
					getOutput().onItemsFail(R.string.vote_condition_unknown);
				}
			}
		});
		
	}
}
