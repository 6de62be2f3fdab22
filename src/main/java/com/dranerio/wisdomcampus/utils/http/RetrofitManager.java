/*
 * Builds Retrofit services against a base URL read from the campus.server system property. All
 * services share one OkHttpClient whose interceptor adds an accesstoken header to every request.
 * The token is cached in a static field: it is set by setKey, or read lazily from UserPreferences
 * on a request when unset.
 */
package com.dranerio.wisdomcampus.utils.http;

import com.dranerio.wisdomcampus.data.source.local.prefs.UserPreferences;
import com.google.common.base.Strings;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    /**
     * 服务器地址，系统属性 campus.server 可改
     */
    public static final String DEFAULT_SERVER = "http://www.campus-portal.example/";

    private static String key;

    /**
     * Every request carries the header; with no token it is sent as an empty string rather than
     * left out.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                // Once a non-null token is cached, later preference changes take effect only
                // through setKey. A null result from UserPreferences makes the next request read
                // it again.
                if (key == null) {
                    key = UserPreferences.getKey();
                }
                Request request = chain.request().newBuilder()
                        .header("accesstoken", Strings.nullToEmpty(key))
                        .build();
                return chain.proceed(request);
            })
            .build();

    public static String serverUrl() {
        // Read on every call, so setting the property before create changes the target server.
        // Retrofit requires the base URL to end with "/".
        return System.getProperty("campus.server", DEFAULT_SERVER);
    }

    public static void setKey(String token) {
        key = token;
    }

    public static <T> T create(Class<T> service) {
        // Each call builds a new Retrofit instance, but all of them share CLIENT and its header
        // interceptor.
        return new Retrofit.Builder()
                .baseUrl(serverUrl())
                .client(CLIENT)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }
}
