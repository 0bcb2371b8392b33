/*
 * Continuation that passes a completed task's Bundle result to the owner's handleResponse; if the
 * task failed with an IOException, getResult rethrows it.
 */
package app.util;

import android.os.Bundle;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

final class TaskResultContinuation implements Continuation<Bundle, Object> {
    private final InstanceIdRpc owner;

    TaskResultContinuation(InstanceIdRpc owner) {
        this.owner = owner;
    }

    @Override
    public final Object then(Task<Bundle> task) throws IOException {
        return this.owner.handleResponse(task.getResult(IOException.class));
    }
}
