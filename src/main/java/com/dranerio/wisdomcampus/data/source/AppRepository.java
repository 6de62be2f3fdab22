/*
 * Declares the one call that fetches app version information asynchronously.
 */
package com.dranerio.wisdomcampus.data.source;

import com.dranerio.wisdomcampus.data.source.remote.AppVersion;

public interface AppRepository {

    void appVersion(RepositoryCallBack<AppVersion> repositoryCallBack);
}
