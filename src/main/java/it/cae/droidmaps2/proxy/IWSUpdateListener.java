package it.cae.droidmaps2.proxy;

/**
 * Receives a web-service result on the main thread: null with cancelled false on failure, null
 * with cancelled true on cancel.
 */
public interface IWSUpdateListener {
    void onWSUpdate(Object result, boolean cancelled);
}
