// Stand-in for com.google.android.gms.common.api.PendingResult (Play services base): a result that is
// handed to a callback on the caller's looper.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/**
 * Only the timed callback here; the real class also has await, cancel and an untimed
 * setResultCallback.
 */
public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit units);
}
