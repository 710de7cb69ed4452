package it.cae.droidmaps2.persistance;

/**
 * A task for TaskRunner. Cancelling does nothing unless the task overrides onCancel.
 */
public abstract class BaseTask<R> implements CustomCallable<R> {

    @Override
    public void onCancel() {
    }
}
