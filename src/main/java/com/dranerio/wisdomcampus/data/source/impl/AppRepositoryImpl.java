/*
 * Fetches app version info over Retrofit with RxJava. The request runs on the IO scheduler,
 * results come back on the Android main thread, and each subscriber event is passed straight to
 * the caller's RepositoryCallBack.
 */
package com.dranerio.wisdomcampus.data.source.impl;

import android.content.Context;

import com.dranerio.wisdomcampus.data.source.AppRepository;
import com.dranerio.wisdomcampus.data.source.RepositoryCallBack;
import com.dranerio.wisdomcampus.data.source.remote.AppRemoteDataSource;
import com.dranerio.wisdomcampus.data.source.remote.AppVersion;
import com.dranerio.wisdomcampus.utils.http.DefaultRemoteSubscriber;
import com.dranerio.wisdomcampus.utils.http.RetrofitManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AppRepositoryImpl implements AppRepository {

    /**
     * This is set again on every appVersion call rather than in the constructor, so it stays null
     * until the first call.
     */
    private AppRemoteDataSource mAppRemoteDataSource;

    public AppRepositoryImpl(Context context) {

    }

    @Override
    public void appVersion(RepositoryCallBack<AppVersion> repositoryCallBack) {
        mAppRemoteDataSource = RetrofitManager.create(AppRemoteDataSource.class);
        // Because observeOn comes after subscribeOn, succeed, failed and onComplete all run on the
        // main thread, so callers may touch the UI from them.
        mAppRemoteDataSource.getAppVersion(0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultRemoteSubscriber<AppVersion>() {
                    @Override
                    protected void onSucceed(AppVersion result) {
                        repositoryCallBack.succeed(result);
                    }

                    @Override
                    protected void onFailed(String errMsg) {
                        repositoryCallBack.failed(errMsg);
                    }

                    @Override
                    public void onComplete() {
                        repositoryCallBack.onComplete();
                    }
                });
    }
}
