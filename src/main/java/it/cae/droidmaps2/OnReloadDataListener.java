package it.cae.droidmaps2;

/**
 * Two separate callbacks: one reloads the data, the other refreshes the map and views.
 */
public interface OnReloadDataListener {
    /**
     * Ricarica dei dati
     */
    void reloadData();

    /**
     * Aggiorna dati e mappa
     */
    void refreshMapAndView();
}
