/*
 * Shared string constants: mostly identifiers whose value equals their own name, two date patterns
 * and category tags.
 */
package it.cae.droidmaps2;

public class Costanti {
    public static final String NOTIFICATIONS_LIST = "NOTIFICATIONS_LIST";
    public static final String IS_STANDARD_NOTIFICATION_FLOW = "IS_STANDARD_NOTIFICATION_FLOW";
    public static final String IS_DEBUG_MODE = "IS_DEBUG_MODE";
    /**
     * Date and time joined by a literal T, with no fractional seconds or zone;
     * FORMATTED_DATE_PATTERN below is the day-first display form.
     */
    public static final String DATE_PATTERN_WEB_SERVICE_TRUNC = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String FORMATTED_DATE_PATTERN = "dd/MM/yyyy HH:mm:ss";
    public static final String FIREBASE_TOKEN = "FIREBASE_TOKEN";
    public static final String IS_EDITING_ACTIVE_CONFIGURATION = "IS_EDITING_ACTIVE_CONFIGURATION";
    public static final String GENERIC = "GENERIC";
    public static final String FIRE = "FIRE";
    public static final String GEO = "GEO";
    public static final String MET = "MET";
    /**
     * Unlike most constants here, the value differs from the name, so lookups must use this exact
     * case-sensitive string.
     */
    public static final String NOTIFICATION_REQUEST_ID = "RequestID";
}
