// Stand-in for com.google.android.gms.tasks.Task (Play services tasks): the result of an asynchronous
// operation.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    /** The result, or the failure rethrown when it is of the given type. */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}
