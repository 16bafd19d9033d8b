/*
 * Callback contract for a push stream: subscription handle, values, error, completion.
 */
package org.c;

import io.reactivex.disposables.Disposable;

public interface Observer<T> {

    void onSubscribe(Disposable subscription);

    void onNext(T value);

    void onError(Throwable error);

    void onComplete();
}
