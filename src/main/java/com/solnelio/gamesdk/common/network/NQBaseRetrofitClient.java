/*
 * Builds the shared Retrofit and OkHttp setup once, when the class loads, and hands it out through
 * getDefaultRetrofit. Every call goes through one interceptor that reads the nq.server property
 * again for each request and, when it is set and parses, swaps in its scheme, host and port.
 * Response callbacks run on the main looper.
 */
package com.solnelio.gamesdk.common.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;

/**
 * One Retrofit for every request. Each request goes to the address the code names; when the
 * system property nq.server holds a base such as http://127.0.0.1:8080, it goes to that base
 * with the same path and query instead.
 */
public class NQBaseRetrofitClient {

    /**
     * Retrofit needs a base URL that ends with a slash for relative endpoint paths to resolve
     * under it.
     */
    private static final String BASE_URL = "https://api.sdk-host.example/";
    private static final NQBaseRetrofitClient instance = new NQBaseRetrofitClient();

    private final Retrofit retrofit;

    private NQBaseRetrofitClient() {
        // Both connect and read time out after 15 seconds, and the failure reaches NQBaseError as
        // a non-NQBaseFail throwable.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(redirect(chain.request())))
                .build();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Answers are handled on the main thread, where the handlers show dialogs and screens.
        retrofit = new Retrofit.Builder().baseUrl(BASE_URL).client(client)
                .callbackExecutor(mainHandler::post).build();
    }

    public static NQBaseRetrofitClient getInstance() {
        return instance;
    }

    public Retrofit getDefaultRetrofit() {
        return retrofit;
    }

    /**
     * A request for /v1/login?x=1 keeps that path and query, and only its scheme, host and port
     * change. Any path in nq.server is ignored.
     */
    private static Request redirect(Request request) {
        String server = System.getProperty("nq.server");
        // A missing, empty or unparseable property gives null, because HttpUrl.parse returns null
        // on bad input, and the request goes out unchanged.
        HttpUrl base = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        if (base == null) {
            return request;
        }
        // port() from OkHttp is the default for the scheme when the base names none, for example
        // 80 for http.
        HttpUrl url = request.url().newBuilder()
                .scheme(base.scheme()).host(base.host()).port(base.port()).build();
        return request.newBuilder().url(url).build();
    }
}
