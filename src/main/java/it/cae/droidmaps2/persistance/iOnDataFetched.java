/*
 * Callbacks to show and hide a progress indicator and to pass a loaded result to a page as an
 * untyped Object.
 */
package it.cae.droidmaps2.persistance;

public interface iOnDataFetched {
    void showProgressBar();

    void hideProgressBar();

    void setDataInPageWithResult( Object theResult );
}
