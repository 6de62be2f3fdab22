/*
 * Callback through which repositories report a result, a failure message, and completion.
 */
package com.dranerio.wisdomcampus.data.source;

public interface RepositoryCallBack<T> {

    void succeed(T result);

    void failed(String errMsg);

    void onComplete();
}
