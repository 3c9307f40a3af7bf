/*
 * Builds Retrofit services for the current school, optionally adding a token header to every
 * request they send.
 */
package com.weldemex.kuozhi.util.http;

import android.text.TextUtils;

import com.weldemex.kuozhi.ui.app.WeldemexApp;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpUtils {
    public static final String TOKEN_HEADER = "X-Auth-Token";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private String mToken;

    public static HttpUtils getInstance() {
        return new HttpUtils();
    }

    public HttpUtils addTokenHeader(String token) {
        mToken = token;
        return this;
    }

    public <T> T createApi(Class<T> api) {
        // An empty or null token uses the shared client; otherwise a derived client, sharing its
        // connection pool, sets X-Auth-Token on every request, replacing any existing value.
        OkHttpClient client = TextUtils.isEmpty(mToken) ? CLIENT : CLIENT.newBuilder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header(TOKEN_HEADER, mToken).build()))
                .build();
        // Retrofit needs a base URL ending in a slash; host is read now, so a service made before
        // setSchool keeps the old school.
        return new Retrofit.Builder()
                .baseUrl(WeldemexApp.app.host + "/")
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(api);
    }
}
