/*
 * Sends user account requests to the remote service and, for login and registration, keeps local
 * session state in step with the response. Each public method builds a Retrofit service, sends one
 * request on the IO scheduler, and forwards the subscriber's success, failure and completion
 * events to the caller's callback on the main thread. Login and register add a flatMap step that
 * runs before the callback sees anything. On response code 1 it stores the returned access token
 * in RetrofitManager and saves a LocalUser to UserPreferences; on any other code it clears the
 * saved user.
 */
package com.dranerio.wisdomcampus.data.source.impl;

import android.content.Context;
import android.text.TextUtils;

import com.dranerio.wisdomcampus.data.BaseData;
import com.dranerio.wisdomcampus.data.source.RepositoryCallBack;
import com.dranerio.wisdomcampus.data.source.UserRepository;
import com.dranerio.wisdomcampus.data.source.local.LocalUser;
import com.dranerio.wisdomcampus.data.source.local.prefs.UserPreferences;
import com.dranerio.wisdomcampus.data.source.remote.DeviceInfo;
import com.dranerio.wisdomcampus.data.source.remote.User;
import com.dranerio.wisdomcampus.data.source.remote.UserRemoteDataSource;
import com.dranerio.wisdomcampus.utils.AESUtil;
import com.dranerio.wisdomcampus.utils.http.DefaultRemoteSubscriber;
import com.dranerio.wisdomcampus.utils.http.RetrofitManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class UserRepositoryImpl implements UserRepository {

    /**
     * All four methods share this field and recreate it at the start of each call, so it holds the
     * service from the most recent call.
     */
    private UserRemoteDataSource userRemoteDataSource;

    public UserRepositoryImpl(Context context) {

    }

    @Override
    public void login(String username, String password, RepositoryCallBack<User> repositoryCallBack) {
        userRemoteDataSource = RetrofitManager.create(UserRemoteDataSource.class);
        userRemoteDataSource.login(username, password)
                .flatMap(new Function<BaseData<User>, Observable<BaseData<User>>>() {
                    @Override
                    public Observable<BaseData<User>> apply(BaseData<User> repos) throws Exception {
                        // A code of 1 marks success. Any other code, even one that arrives without
                        // a transport error, wipes the stored user, so a failed login cannot leave
                        // an earlier session in place.
                        if (1 == repos.getCode()) {
                            // Login expects data to be present when the code is 1; a null here
                            // throws inside apply, and RxJava delivers that to the subscriber as
                            // an error.
                            User user = repos.getData();
                            // The token is set before the user is saved and before the subscriber
                            // runs, so it is already in place when the caller's succeed callback
                            // runs.
                            RetrofitManager.setKey(user.getAccesstoken());
                            UserPreferences.setUser(getLocalUser(user));
                        } else {
                            UserPreferences.setUser(null);
                        }
                        // The response passes on unchanged, since this step exists only for its
                        // side effects. Those effects run on the IO thread because they sit before
                        // observeOn.
                        return Observable.just(repos);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultRemoteSubscriber<User>() {
                    @Override
                    protected void onSucceed(User result) {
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

    /**
     * Copies the eight session fields from the server User into a LocalUser for UserPreferences;
     * fields the server leaves null stay null.
     */
    private LocalUser getLocalUser(User user) {
        return LocalUser.builder()
                .ip(user.getIp())
                .logonTime(user.getLogonTime())
                .accesstoken(user.getAccesstoken())
                .userID(user.getUserID())
                .userName(user.getUserName())
                .orgType(user.getOrgType())
                .loginName(user.getLoginName())
                .mobile(user.getMobile())
                .build();
    }

    @Override
    public void register(String mobile, final String password, final RepositoryCallBack<User> repositoryCallBack) {
        userRemoteDataSource = RetrofitManager.create(UserRemoteDataSource.class);
        // Starts as null so that if encryption throws, the exception is only printed and the
        // request is still sent with a null token.
        String token = null;
        try {
            // For registration the token is the mobile number alone, encrypted with AESUtil.
            token = AESUtil.encrypt("AES_KEY_16_BYTES", mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        userRemoteDataSource.register(mobile, password, token)
                .flatMap(new Function<BaseData<User>, Observable<BaseData<User>>>() {
                    @Override
                    public Observable<BaseData<User>> apply(BaseData<User> repos) throws Exception {
                        if (1 == repos.getCode()) {
                            User user = repos.getData();
                            // Unlike login, a success with no user or an empty access token stores
                            // nothing, and any user saved earlier is left as it was.
                            if (user != null && !TextUtils.isEmpty(user.getAccesstoken())) {
                                RetrofitManager.setKey(user.getAccesstoken());
                                UserPreferences.setUser(getLocalUser(user));
                            }
                        } else {
                            UserPreferences.setUser(null);
                        }
                        return Observable.just(repos);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultRemoteSubscriber<User>() {
                    @Override
                    protected void onSucceed(User result) {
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

    @Override
    public void resetPassword(String mobile, String password, RepositoryCallBack<Void> repositoryCallBack) {
        userRemoteDataSource = RetrofitManager.create(UserRemoteDataSource.class);
        String token = null;
        try {
            // Mobile and password are joined with no separator before encryption, e.g. mobile
            // "123" and password "abc" give "123abc".
            token = AESUtil.encrypt("AES_KEY_16_BYTES", mobile + password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset password changes no local state; the token and the saved user are left alone
        // whatever the result.
        userRemoteDataSource.resetPassword(mobile, password, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultRemoteSubscriber<Void>() {
                    @Override
                    protected void onSucceed(Void result) {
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

    @Override
    public void saveDeviceInfo(String deviceId, String remark, String userId, String userName, RepositoryCallBack<Void> repositoryCallBack) {
        userRemoteDataSource = RetrofitManager.create(UserRemoteDataSource.class);
        // Packs the four arguments into one DeviceInfo body. No session value is read here, so the
        // caller must supply userId and userName.
        DeviceInfo deviceInfo = DeviceInfo.builder()
                .deviceId(deviceId)
                .remark(remark)
                .userId(userId)
                .userName(userName)
                .build();
        userRemoteDataSource.saveDeviceInfo(deviceInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultRemoteSubscriber<Void>() {
                    @Override
                    protected void onSucceed(Void result) {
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
