/*
 * Fetches the server list from the backend and reports the result to the output interface as
 * received items, an empty state or an error string resource. getItems enqueues an asynchronous
 * Retrofit call whose callbacks run on a dedicated single-thread executor, so output methods are
 * called off the Android main thread and the receiver must switch threads before touching views.
 */
package com.wellelia.main.code.fragments.settingsFragments.utils.metaTraderServerFragment;

import androidx.annotation.NonNull;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.settingsFragments.utils.metaTraderServerFragment.interfaces.IMetaTraderServerInteractor;
import com.wellelia.main.code.fragments.settingsFragments.utils.metaTraderServerFragment.interfaces.IMetaTraderServerOutput;
import com.wellelia.main.code.managers.ApiParseManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.MetaTraderServerResponse;
import com.wellelia.main.code.services.IWelleLiaRequestService;
import com.wellelia.main.code.utils.BaseOkHttpClient;
import com.wellelia.main.code.utils.LoginUtils;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MetaTraderServerInteractor extends BaseInteractor<IMetaTraderServerOutput> implements IMetaTraderServerInteractor {

    /**
     * Built once per interactor instance. The scalars converter delivers the body as a raw String,
     * which is parsed by hand below, and the callback executor replaces Retrofit's default
     * main-thread delivery with one named worker thread.
     */
    private final IWelleLiaRequestService REQUEST_SERVICE = new Retrofit.Builder()
            .baseUrl("https://api.example")
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor(Helper.newSingleThreadExecutor("Requester:MetaTraderServers"))
            .client(BaseOkHttpClient.getRetrofit().build())
            .build().create(IWelleLiaRequestService.class);



    @Override
    public void getItems() {

        // Sends the stored login token and mobile flag plus fixed string arguments; enqueue
        // returns at once and the result comes back through this callback.
        REQUEST_SERVICE.getMetaTraderServers(LoginUtils.getToken(), LoginUtils.getIsMobileFlag(),"json", "liteforex").enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Helper.debugRequestLog(call, t);

                // A timeout gets its own message; every other transport failure maps to the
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

                // Non-2xx statuses stop here without parsing the body: 403 maps to the no-access
                // message, and any other code, such as 500, maps to the unknown-condition message.
                if (!response.isSuccessful()) {

                    if(response.code() == 403){
                        getOutput().onItemsFail(R.string.no_access);
                    }else
                        getOutput().onItemsFail(R.string.vote_condition_unknown);
                    return;
                }

                MetaTraderServerResponse serverResponse = ApiParseManager.parseMetaTraderServers(response.body());

                // Checked before the plain condition-1 branch, so a successful but empty list,
                // such as condition 1 with 0 items, ends in the empty state and no empty list is
                // delivered.
                if(serverResponse.getCondition() == 1 && serverResponse.items.size() == 0){

                    getOutput().setEmpty();
                    return;
                }

                if(serverResponse.getCondition() == 1 ){
                    getOutput().onItemsReceived(serverResponse.items);
                    return;
                }

                // Conditions 0 and 2 both get the same unknown-condition message.
                if(serverResponse.getCondition() == 2 || serverResponse.getCondition() == 0){
                    getOutput().onItemsFail(R.string.vote_condition_unknown);
                    return;
                }

            }
        });

    }

}
