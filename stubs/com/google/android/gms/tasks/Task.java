// Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks, not served):
// a result that completes once; listeners run when it completes (at once if it already has).
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean complete;
    private boolean canceled;
    private TResult result;
    private Exception exception;
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();

    Task() {
    }

    boolean setResult(TResult value) {
        if (complete) return false;
        result = value;
        complete = true;
        fire();
        return true;
    }

    boolean setException(Exception e) {
        if (complete) return false;
        exception = e;
        complete = true;
        fire();
        return true;
    }

    boolean cancel() {
        if (complete) return false;
        canceled = true;
        complete = true;
        fire();
        return true;
    }

    private void fire() {
        List<OnCompleteListener<TResult>> copy = new ArrayList<>(listeners);
        listeners.clear();
        for (OnCompleteListener<TResult> l : copy) l.onComplete(this);
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isSuccessful() {
        return complete && !canceled && exception == null;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (canceled) throw new IllegalStateException("Task is canceled");
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Listeners run synchronously here: at once if the task is already complete, or else on the
     * thread that completes it. Play services posts them to the main thread instead.
     */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        if (complete) listener.onComplete(this);
        else listeners.add(listener);
        return this;
    }

    /**
     * The activity is ignored here. In Play services, the listener is removed when that activity
     * stops.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                if (task.isSuccessful()) listener.onSuccess(task.getResult());
            }
        });
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(listener);
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        return addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                if (!task.isCanceled() && task.getException() != null) listener.onFailure(task.getException());
            }
        });
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return addOnFailureListener(listener);
    }

    /**
     * The continuation runs synchronously on the completing thread here, not on the main thread as
     * in Play services.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWith(
            final Continuation<TResult, TContinuationResult> continuation) {
        final TaskCompletionSource<TContinuationResult> source = new TaskCompletionSource<>();
        addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                try {
                    source.setResult(continuation.then(task));
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    public <TContinuationResult> Task<TContinuationResult> continueWithTask(
            final Continuation<TResult, Task<TContinuationResult>> continuation) {
        final TaskCompletionSource<TContinuationResult> source = new TaskCompletionSource<>();
        addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                Task<TContinuationResult> next;
                try {
                    next = continuation.then(task);
                } catch (Exception e) {
                    source.setException(e);
                    return;
                }
                next.addOnCompleteListener(new OnCompleteListener<TContinuationResult>() {
                    @Override
                    public void onComplete(Task<TContinuationResult> t) {
                        if (t.isCanceled()) source.getTask().cancel();
                        else if (t.getException() != null) source.setException(t.getException());
                        else source.setResult(t.getResult());
                    }
                });
            }
        });
        return source.getTask();
    }
}
