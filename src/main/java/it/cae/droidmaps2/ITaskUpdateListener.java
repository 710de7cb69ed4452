/*
 * Callback for task updates; each implementer receives the forceOverloadUpdate flag.
 */
package it.cae.droidmaps2;

public interface ITaskUpdateListener {
    void onTaskUpdate(boolean forceOverloadUpdate);
}
