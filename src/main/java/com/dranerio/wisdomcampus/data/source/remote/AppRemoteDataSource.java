/*
 * Retrofit declaration of the version check: a GET to api/app/appVersion with a type query
 * parameter, wrapped in BaseData.
 */
package com.dranerio.wisdomcampus.data.source.remote;

import com.dranerio.wisdomcampus.data.BaseData;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AppRemoteDataSource {
    @GET("api/app/appVersion")
    Observable<BaseData<AppVersion>> getAppVersion(@Query("type") int type);
}
