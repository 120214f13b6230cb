/*
 * Runs a subclass's work on an AsyncTask background thread and reports the outcome to an optional
 * Callback on the UI thread. doInBackground hands doWork a fresh ResultHolder and then blocks
 * until a value is set on it, so the work may finish on another thread. An exception from doWork
 * or from the wait is stored and later delivered as onError; otherwise the held value goes to
 * onResult.
 */
package app.filetask;

import android.os.AsyncTask;

public abstract class CallbackAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    // Told when the task starts and when it ends.
    public interface Listener {
        void onStart();

        void onCancel();
    }

    // Told how the task ended: onCancel first, then onError or onResult.
    public interface Callback<Result> {
        void onCancel();

        void onError(Exception e);

        void onResult(Result result);
    }

    private Exception error;
    private Listener listener;
    private Callback<Result> callback;
    private boolean cancelled = false;

    public CallbackAsyncTask<Params, Progress, Result> setCallback(Callback<Result> callback) {
        this.callback = callback;
        return this;
    }

    // Runs when the task ends, whether cancelled or finished.
    protected void handleCancel() {
        cancelled = true;
        if (callback != null) {
            callback.onCancel();
        }
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Must eventually call setValue on the holder, from this thread or another, or the background
     * thread stays blocked in await.
     */
    protected abstract void doWork(ResultHolder<Result> resultHolder, Params... paramsArr);

    protected void handleError(Exception e) {
        if (callback != null) {
            callback.onError(e);
        }
    }

    protected void handleResult(Result result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected final Result doInBackground(Params... params) {
        ResultHolder<Result> result = new ResultHolder<>();
        try {
            doWork(result, params);
            result.await();
            return result.getValue();
        } catch (Exception e) {
            // Kept for onPostExecute, which runs on the UI thread, instead of escaping the
            // background thread; the task then returns null.
            error = e;
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        handleCancel();
    }

    @Override
    protected final void onPostExecute(Result result) {
        // A task cancelled through the framework goes to onCancelled, and this guard keeps it from
        // also receiving onError or onResult.
        if (!isCancelled()) {
            handleCancel();
            if (error != null) {
                handleError(error);
            } else {
                handleResult(result);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }
}
