package net.cybelia.spring2011.util;

import android.os.Handler;

/**
 * Encapsulation asynchronous task.
 */
public abstract class AbstractAsyncTask<T, V> implements Runnable {

    private T[] mArgs;
    /**
     * The handler binds to the looper of the thread that constructs the task, so onPostExecute
     * runs there; construct on the main thread to get UI delivery.
     */
    private Handler mHandler = new Handler();

    private void onInBackground(final T... t) {
        // Runs on the pool thread; the result is captured and handed back through the handler.
        final V result = doInBackground(t);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onPostExecute(result);
            }
        });
    }

    /**
     * Calls {@link AbstractAsyncTask#onPreExecute()} on the calling thread and then
     * runs this task in the thread pool.
     *
     * @param t task args
     * @return Return {@link AbstractAsyncTask}.
     */
    public AbstractAsyncTask<T, V> execute(T... t) {
        // Stored before submission because run() takes no arguments; calling execute again
        // overwrites the args of a pending run.
        mArgs = t;
        onPreExecute();
        ThreadPoolUtils.execute(this);
        return this;
    }

    @Override
    public void run() {
        onInBackground(mArgs);
    }

    /**
     * Override this method to perform work in a worker thread.
     * The results computed by this method will be transfer to the {@link AbstractAsyncTask#onPostExecute(V)} Method.
     *
     * @param t args
     * @return V return result
     */
    protected abstract V doInBackground(T... t);

    /**
     * Runs on the calling thread before the task is handed to the thread pool.
     */
    protected void onPreExecute() {
    }

    /**
     * Receives the result of {@link AbstractAsyncTask#doInBackground} through the handler.
     *
     * @param result result {@link AbstractAsyncTask#doInBackground}
     */
    protected void onPostExecute(V result) {
    }
}
