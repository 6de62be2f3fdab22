/*
 * Declares the user account calls: login, registration, password reset and device registration.
 * Each one reports asynchronously through a RepositoryCallBack instead of returning a value.
 */
package com.dranerio.wisdomcampus.data.source;

import com.dranerio.wisdomcampus.data.source.remote.User;

public interface UserRepository {

    void login(String username, String password, RepositoryCallBack<User> repositoryCallBack);

    void register(String mobile, String password, RepositoryCallBack<User> repositoryCallBack);

    void resetPassword(String mobile, String password, RepositoryCallBack<Void> repositoryCallBack);

    void saveDeviceInfo(String deviceId, String remark, String userId, String userName, RepositoryCallBack<Void> repositoryCallBack);
}
