/*
 * RxJava observer that turns each BaseData envelope into one of two callbacks. Code 1 sends the
 * payload to onSucceed, and any other code sends the server's msg to onFailed. A stream error is
 * logged and sends a fixed network-error message to onFailed. Subscription and completion events
 * are ignored.
 */
package com.dranerio.wisdomcampus.utils.http;

import com.dranerio.wisdomcampus.data.BaseData;
import com.dranerio.wisdomcampus.utils.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * code 为 1 时 onSucceed，否则 onFailed(msg)；网络错误也走 onFailed
 */
public abstract class DefaultRemoteSubscriber<T> implements Observer<BaseData<T>> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseData<T> baseData) {
        // Any code other than 1 is a failure, including 0 and negatives. On success the payload is
        // passed through as is, even when null.
        if (1 == baseData.getCode()) {
            onSucceed(baseData.getData());
        } else {
            onFailed(baseData.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.w("DefaultRemoteSubscriber", "request failed", e);
        onFailed("网络异常，请稍后重试");
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onSucceed(T result);

    protected abstract void onFailed(String errMsg);
}
