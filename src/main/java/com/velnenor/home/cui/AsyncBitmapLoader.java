/*
 * Loads bitmaps per key on one background thread, with at most one pending task per key. A repeat
 * request for a key only swaps that task's listener. Finished tasks remove themselves and notify
 * the listener. close cancels pending tasks and shuts the executor down, after which load does
 * nothing. load always returns null, so results arrive only through the listener.
 */
package com.velnenor.home.cui;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncBitmapLoader<T> {
    private final ExecutorService mThreadPool;
    /**
     * Pending tasks keyed by the key's equals and hashCode. Each task removes itself when it
     * finishes or is cancelled.
     */
    private final HashMap<T, AsyncBitmapLoader<T>.LoadBitmapTask> mTasks;

    public AsyncBitmapLoader() {
        // A single thread runs the loads one at a time, in submission order.
        mThreadPool = Executors.newSingleThreadExecutor();
        mTasks = new HashMap<>();
    }

    public void close() {
        for (AsyncBitmapLoader<T>.LoadBitmapTask task : mTasks.values()) {
            task.cancel(true);
        }
        mTasks.clear();
        mThreadPool.shutdown();
    }

    protected abstract BitmapLoaderItem loadBitmaps(T object);

    public BitmapLoaderItem load(T obj, BitmapLoadListener<T> listener) {
        if (mThreadPool.isShutdown()) {
            return null;
        }

        if (mTasks.keySet().contains(obj)) {
            // Only the latest listener for a key is notified; earlier ones get no callback.
            mTasks.get(obj).setListener(listener);
        } else {
            AsyncBitmapLoader<T>.LoadBitmapTask task = new LoadBitmapTask(obj, listener);
            mTasks.put(obj, task);
            task.executeOnExecutor(mThreadPool);
        }

        return null;
    }

    private class LoadBitmapTask extends AsyncTask<String, Integer, BitmapLoaderItem> {
        private final T mKey;
        private BitmapLoadListener<T> mListener;

        public LoadBitmapTask(T obj, BitmapLoadListener<T> listener) {
            super();
            mKey = obj;
            mListener = listener;
        }

        public void setListener(BitmapLoadListener<T> listener) {
            mListener = listener;
        }

        @Override
        protected BitmapLoaderItem doInBackground(String... params) {
            // A task cancelled before it starts skips the load.
            if (isCancelled()) {
                return null;
            }
            return loadBitmaps(mKey);
        }

        @Override
        protected void onPostExecute(BitmapLoaderItem result) {
            mTasks.remove(mKey);
            mListener.onBitmapLoaded(mKey, result);
        }

        @Override
        protected void onCancelled(BitmapLoaderItem result) {
            mTasks.remove(mKey);
        }
    }

    public interface BitmapLoadListener<E> {
        public void onBitmapLoaded(E obj, BitmapLoaderItem item);
    }
}
