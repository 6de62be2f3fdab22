package com.dranerio.wisdomcampus.data.source.remote;

import com.dranerio.wisdomcampus.data.BaseData;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserRemoteDataSource {
    @POST("api/app/login")
    Observable<BaseData<User>> login(@Query("mobile") String username, @Query("password") String password);


    @POST("api/app/register")
    Observable<BaseData<User>> register(@Query("mobile") String mobile, @Query("password") String password, @Query("vCode") String vCode);

    @POST("api/app/resetPassword")
    Observable<BaseData<Void>> resetPassword(@Query("mobile") String mobile, @Query("password") String password, @Query("vCode") String vCode);

    @POST("api/app/deviceInfoSave")
    Observable<BaseData<Void>> saveDeviceInfo(@Body DeviceInfo deviceInfo);
}
