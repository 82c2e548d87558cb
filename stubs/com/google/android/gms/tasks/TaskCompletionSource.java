// Stand-in for com.google.android.gms.tasks.TaskCompletionSource (Google Play services tasks, not served):
// the producer side of a Task; stand-ins complete their tasks through it.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        if (!task.setResult(result)) throw new IllegalStateException("Task is already complete");
    }

    public boolean trySetResult(TResult result) {
        return task.setResult(result);
    }

    public void setException(Exception e) {
        if (!task.setException(e)) throw new IllegalStateException("Task is already complete");
    }

    public boolean trySetException(Exception e) {
        return task.setException(e);
    }
}
