/*
 * Runs CustomCallable work off the main thread and hands results back on it. executeAsync and
 * executeSync call setUiForLoading on the caller's thread, then submit a RunnableTask either to a
 * cached pool, where tasks run concurrently, or to a single worker, where they run one at a time
 * in submission order. The worker runs call(), and RunnableTaskForHandler then delivers the result
 * through the main-looper Handler to setDataAfterLoading. cancel stops the Future and notifies the
 * callable.
 */
package it.cae.droidmaps2.persistance;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskRunner {

    private static final String TAG = "it.cae.droidmaps2.persistance.TaskRunner";
    /**
     * Bound to the main looper, so setDataAfterLoading always runs on the UI thread whichever
     * thread started the task.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executorServiceAsync = Executors.newCachedThreadPool();
    private final ExecutorService executorServiceSync = Executors.newSingleThreadExecutor();


    /**
     * If setUiForLoading or submit throws, the trace is printed and null is returned instead of a
     * Future.
     */
    public <R> Future<?> executeAsync(CustomCallable<R> callable) {
        Future<?> future = null;
        try {
            callable.setUiForLoading();
            future = executorServiceAsync.submit(new RunnableTask<>(handler, callable));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return future;
    }

    public <R> Future<?> executeSync(CustomCallable<R> callable) {
        Future<?> future = null;
        try {
            callable.setUiForLoading();
            future = executorServiceSync.submit(new RunnableTask<>(handler, callable));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return future;
    }

    /**
     * The future must be non-null; onCancel is called even when the task had already finished and
     * cancel had no effect.
     */
    public <R> void cancel(CustomCallable<R> callable, Future<?> future, boolean mayInterruptIfRunning) {
        Log.i(TAG, "cancel");
        future.cancel(mayInterruptIfRunning);
        callable.onCancel();
    }

    // Runs the callable in the background and posts its result to the main thread
    public static class RunnableTask<R> implements Runnable {

        private final Handler handler;
        private final CustomCallable<R> callable;

        public RunnableTask(Handler handler, CustomCallable<R> callable) {
            this.handler = handler;
            this.callable = callable;
        }

        @Override
        public void run() {
            R result = null;
            try {
                // If call() throws, the trace is printed and setDataAfterLoading gets null.
                result = callable.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A task cancelled while it ran has its thread interrupted; its result is dropped.
            if (!Thread.currentThread().isInterrupted())
                handler.post(new RunnableTaskForHandler<>(callable, result));
        }
    }

    // Delivers the loaded result to the callable on the handler's thread
    public static class RunnableTaskForHandler<R> implements Runnable {

        private CustomCallable<R> callable;
        private R result;

        public RunnableTaskForHandler(CustomCallable<R> callable, R result) {
            this.callable = callable;
            this.result = result;
        }

        @Override
        public void run() {
            // Runs on the handler's thread; result may be null when call() failed.
            callable.setDataAfterLoading(result);
        }
    }
}
