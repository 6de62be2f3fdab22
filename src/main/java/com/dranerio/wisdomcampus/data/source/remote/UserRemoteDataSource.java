/*
 * Retrofit declarations for account calls: login, register and password reset send form-encoded
 * fields, while device saving posts a DeviceInfo as the request body.
 */
package com.dranerio.wisdomcampus.data.source.remote;

import com.dranerio.wisdomcampus.data.BaseData;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserRemoteDataSource {
    @FormUrlEncoded
    @POST("api/app/login")
    Observable<BaseData<User>> login(@Field("mobile") String username, @Field("password") String password);


    @FormUrlEncoded
    @POST("api/app/register")
    Observable<BaseData<User>> register(@Field("mobile") String mobile, @Field("password") String password, @Field("vCode") String vCode);

    @FormUrlEncoded
    @POST("api/app/resetPassword")
    Observable<BaseData<Void>> resetPassword(@Field("mobile") String mobile, @Field("password") String password, @Field("vCode") String vCode);

    /**
     * Not form-encoded, because Retrofit does not allow Body on a FormUrlEncoded method; the
     * DeviceInfo is serialised by the configured converter.
     */
    @POST("api/app/deviceInfoSave")
    Observable<BaseData<Void>> saveDeviceInfo(@Body DeviceInfo deviceInfo);
}
