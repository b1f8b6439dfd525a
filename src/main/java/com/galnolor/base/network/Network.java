/*
 * Builds one shared Retrofit instance over OkHttp and turns each call's outcome into EventBus
 * events. initRetrofit must run first: it fills the three static fields the getters return, which
 * stay null until then and are replaced by each later call. NetworkCallBack is passed to a
 * Retrofit call. A 2xx reply whose body reports success goes to the optional handler and then,
 * attached to the BaseVo, onto the bus. An application failure, a non-2xx status or a transport
 * failure each posts an ErrorVo carrying the transaction and an event class name.
 */
package com.galnolor.base.network;

import android.os.SystemClock;

import com.galnolor.base.log.MLog;
import com.galnolor.base.util.JsonUtil;
import com.galnolor.base.vo.BaseVo;
import com.galnolor.base.vo.ErrorVo;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class Network {

    private static final String TAG = Network.class.getSimpleName();

    private static Retrofit.Builder retrofitBuilder;
    private static Retrofit retrofit;

    private static OkHttpClient.Builder okhttpBuilder;

    public static void initRetrofit(String baseUrl,boolean debug,Interceptor interceptor, long timeout) {
        okhttpBuilder = getOkHttpClient().newBuilder();
        okhttpBuilder.writeTimeout(timeout, TimeUnit.SECONDS);
        okhttpBuilder.readTimeout(timeout, TimeUnit.SECONDS);
        // The connect timeout is fixed at 60 seconds; the timeout argument, in seconds, only
        // covers reads and writes.
        okhttpBuilder.connectTimeout(60, TimeUnit.SECONDS);
        if (interceptor != null)
            okhttpBuilder.addInterceptor(interceptor);

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();

        if (debug) httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        else httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // The logging interceptor is added after the caller's one, so OkHttp runs it later in the
        // chain and logs requests as the caller's interceptor left them. BODY logs headers and
        // bodies, BASIC only the request and response lines.
        okhttpBuilder.addInterceptor(httpLoggingInterceptor);

        OkHttpClient client = okhttpBuilder.build();
        // Scalars is registered before Gson because Retrofit asks converters in order: String and
        // primitive bodies are handled as plain text, and every other type falls through to Gson
        // JSON.
        retrofitBuilder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client);
        retrofit = retrofitBuilder.build();

    }

    public static Retrofit getRetrofit() {
        return retrofit;
    }

    public static OkHttpClient.Builder getOkhttpBuilder() {
        return okhttpBuilder;
    }

    public static Retrofit.Builder getRetrofitBuilder() {
        return retrofitBuilder;
    }

    // Client with the platform's default certificate and hostname verification
    private static OkHttpClient getOkHttpClient() {
        return new OkHttpClient();
    }

    /**
     * Receives the parsed body of a successful response, before any event is posted.
     */
    public interface ResponseHandle<T> {
        void onResponse(T response);
    }

    public static class NetworkCallBack<T> implements Callback<T> {

        private static final String TAG = "Network$NetworkCallBack";

        protected String transaction;
        protected String request_class_name;
        protected String event_class_name;
        protected long request_time;

        protected ResponseHandle<T> handler;
        protected BaseVo vo;

        public NetworkCallBack(BaseRequest request, BaseVo vo) {
            this.transaction = request.transaction;
            this.request_class_name = request.getClass().getSimpleName();
            this.request_time = SystemClock.elapsedRealtime();
            this.vo = vo;
            // Subscribers tell errors apart by this name: the BaseVo's fully qualified class name
            // when a vo is given, otherwise the request's simple class name, e.g. LoginRequest.
            this.event_class_name = vo == null ? request_class_name : vo.getClass().getName();

            MLog.i(TAG, request_class_name + " Request " + JsonUtil.toJson(request));
        }

        public NetworkCallBack(BaseRequest request, BaseVo vo, ResponseHandle<T> handler) {
            this(request, vo);
            this.handler = handler;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            if (response.isSuccessful()) {
                T bodyResponse = response.body();
                // T must be a BaseResponse subtype because the body is cast to it. The transaction
                // is stamped onto it so handlers and subscribers can see which request it answers.
                BaseResponse baseResponse = ((BaseResponse) bodyResponse);
                baseResponse.transaction = transaction;

                MLog.i(TAG, request_class_name + " Response " + JsonUtil.toJson(bodyResponse));

                // An HTTP 2xx is not enough: any res_code other than 1 posts an ErrorVo with the
                // server's code and errMessage() instead.
                if (baseResponse.isSuccess()) {
                    if (handler != null)
                        handler.onResponse(bodyResponse);

                    // With no vo, nothing is posted on success, so the handler is the only
                    // consumer.
                    if (vo != null) {
                        vo.response = baseResponse;
                        EventBus.getDefault().post(vo);
                    }

                } else {
                    EventBus.getDefault().post(new ErrorVo<>(transaction, event_class_name,
                            baseResponse.res_code, baseResponse.errMessage()));
                }
            } else {
                MLog.i(TAG, request_class_name + " Response Error " + JsonUtil.toJson(response));
                // CODE_SERVER_ERROR marks a non-2xx HTTP reply; onFailure uses CODE_NETWORK_ERROR
                // for a transport failure.
                EventBus.getDefault().post(new ErrorVo<>(transaction, event_class_name,
                        ErrorVo.CODE_SERVER_ERROR, "Server Error"));
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            MLog.e(TAG, request_class_name + " Response Failure", t);
            // Timeouts and connection errors arrive here rather than in onResponse.
            EventBus.getDefault().post(new ErrorVo<>(transaction, event_class_name,
                    ErrorVo.CODE_NETWORK_ERROR, "Network Error"));
        }
    }

}
