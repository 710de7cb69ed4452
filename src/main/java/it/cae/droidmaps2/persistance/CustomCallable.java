/*
 * A Callable with hooks that TaskRunner calls before loading, after loading and on cancellation.
 */
package it.cae.droidmaps2.persistance;

import java.util.concurrent.Callable;

public interface CustomCallable<R> extends Callable<R> {

    void setUiForLoading();
    void setDataAfterLoading(R result);
    void onCancel();
}
