/*
 * Holds the app's user settings as one Serializable bean with a getter and setter per field:
 * service endpoint and credentials, time-zone handling, refresh timing, chart ranges, search and
 * map options, and the ordered selection list. PersistentStorage keeps a single static instance,
 * fills it by Java deserialization and writes it back the same way, so the field set and
 * serialVersionUID define the stored file format. Defaults come from the public constants, and
 * reset() restores most of them in place. After loading, validate() upgrades an older pdVer and
 * repairs a zero day count, and reports whether it changed anything.
 */
package it.cae.droidmaps2;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class PersistentData implements Serializable {
    private static final String TAG = PersistentData.class.getCanonicalName();

    // controllo della versione (per ora serve a detarminare il cambio mappa)
    @SuppressWarnings("FieldCanBeLocal")
    private static final int PD_VER = 2;
    /**
     * Must stay unchanged for files written earlier to deserialize; a mismatch makes
     * PersistentStorage.read fail and fall back to reset().
     */
    private static final long serialVersionUID = 13071973L;

    // servizio
    public static final String URL_DEFAULT = "https://dataservice2.example/DataService2/DataService2.svc/web";

    public static final String USER_NAME_DEFAULT = "demo_user";
    public static final String PASSWORD_DEFAULT = "DEFAULT_PASSWORD_PLACEHOLDER";
    public static final String BUTLER_DEFAULT = "butler";
    public static final String SEPARATOR_DEFAULT = ";";

    // rendering sensori con allarmi/livelli
    public static final boolean SHOW_ALARM_LINES_DEFAULT = true;

    /**
     * Offset in minutes, the same unit getGMTOffset derives from the system calendar; 60 is one
     * hour.
     */
    public static final int GMT_OFFSET_DEFAULT = 60;

    public static final int AUTO_UPDATE_TIME_DEFAULT = 10;

    public static final int DATA_VALIDITY_TIME_DEFAULT = 60;

    /**
     * Values stored in protocol; the default is PROTOCOL_JSON.
     */
    public static final int PROTOCOL_JSON = 0;
    public static final int PROTOCOL_SOAP = 1;

    /**
     * Values stored in searchContains.
     */
    public static final int SEARCH_CONTAINS = 0;
    public static final int SEARCH_START_WITH = 1;

    /**
     * Day counts for days; validate() and PersistentStorage.read substitute DAYS_DEFAULT when days
     * is 0.
     */
    public static final int DAYS_DEFAULT = 2;
    public static final int DAYS_MAX_DEMO = 3;
    public static final int DAYS_MAX = 7;


    public void setShowAlarmLines(boolean showAlarmLines) {
        this.showAlarmLines = showAlarmLines;
    }

    public boolean showAlarmLines() {
        return showAlarmLines;
    }

    // grafici
    @SuppressWarnings("unused")
    public static class TRENDS {
        /**
         * Trend choices are consecutive indices from 0, in order of growing time span; trend
         * defaults to TREND_24H, index 4.
         */
        public static final int TREND_1H = 0;
        public static final int TREND_3H = 1;
        public static final int TREND_6H = 2;
        public static final int TREND_12H = 3;
        public static final int TREND_24H = 4;
        public static final int TREND_48H = 5;
        public static final int TREND_72H = 6;
        public static final int TREND_96H = 7;
        public static final int TREND_120H = 8;
    }

    @SuppressWarnings("unused")
    public static class HISTOGRAM_INTERVALS {
        /**
         * Same scheme for histogramInterval, indices 0 to 4; the default is INTERVAL_1H.
         */
        public static final int INTERVAL_1H = 0;
        public static final int INTERVAL_3H = 1;
        public static final int INTERVAL_6H = 2;
        public static final int INTERVAL_12H = 3;
        public static final int INTERVAL_24H = 4;
    }


    @Expose
    private String username = USER_NAME_DEFAULT;
    @Expose
    private String url = URL_DEFAULT;

    @Expose
    private String butler = BUTLER_DEFAULT;
    @Expose
    private String separator = SEPARATOR_DEFAULT;
    @Expose
    private String password = PASSWORD_DEFAULT;
    @Expose
    private String name = "";
    /**
     * getSelectiveItems returns this same list, so changes a caller makes to it are part of the
     * object written next; reset() swaps in a new empty list.
     */
    private ArrayList<SelectiveItem> mSelectiveItems = new ArrayList<>();

    private String idTickStart = "";

    @Expose
    private int histogramInterval = HISTOGRAM_INTERVALS.INTERVAL_1H;

    @Expose
    private int gmtOffset = GMT_OFFSET_DEFAULT;

    // map mode
    @Expose
    private int mapMode = GoogleMap.MAP_TYPE_NORMAL;

    @Expose
    private int days = DAYS_DEFAULT;

    @Expose
    private int trend = TRENDS.TREND_24H;

    @Expose
    private boolean customGMT = false;

    /**
     * New instances start at PD_VER, so only deserialized data with an older value, or with the
     * field read as 0 because it was missing from the stream, triggers the upgrade in validate().
     */
    @Expose
    private int pdVer = PD_VER;

    private int protocol = PROTOCOL_JSON;

    @Expose
    private boolean searchCase = false;
    @Expose
    private int searchContains = SEARCH_CONTAINS;

    @Expose
    private boolean compression = true;

    @Expose
    private boolean trustAllCertificates = false;

    // dati ultima esecuzione
    @Expose
    private boolean validatedData = false;

    // personalizzazioni
    @Expose
    private boolean autoUpdate = false;
    @Expose
    private int autoUpdateTime = AUTO_UPDATE_TIME_DEFAULT;

    // selezione corrente
    @Expose
    private String currentFilter = "";

    @Expose
    private boolean showAlarmLines = SHOW_ALARM_LINES_DEFAULT;

    // sentry
    @Expose
    private String sentryUrl;
    @Expose
    private String sentryUserID;

    public PersistentData() {
    }

    public int getHistogramInterval() {
        return histogramInterval;
    }

    public void setHistogramInterval(int val) {
        histogramInterval = val;
    }

    public String getCurrentFilter() {
        return currentFilter;
    }

    public void setCurrentFilter(String currentFilter) {
        this.currentFilter = currentFilter;
    }

    public int getPdVer() {
        return pdVer;
    }

    public void setPdVer(int pdVer) {
        this.pdVer = pdVer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Trims and then drops a single trailing slash, e.g. " abc/ " yields "abc" and "abc//" yields
     * "abc/". Null or blank values come back exactly as stored, untrimmed, and the field itself is
     * never changed.
     */
    public String getCleanUrl() {
        String safeUrl = url;

        if (safeUrl != null && !safeUrl.trim().isEmpty()) {
            safeUrl = safeUrl.trim();

            // pulizia url
            String lastChar = safeUrl.substring(safeUrl.length() - 1);
            if (lastChar.equalsIgnoreCase("/")) {
                safeUrl = safeUrl.substring(0, safeUrl.length() - 1);
            }
        }

        return safeUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Stores the url trimmed and without one trailing slash, by the same rule as getCleanUrl; null
     * or blank input is stored exactly as given.
     */
    public void setCleanUrl(String url) {
        String safeUrl = url;

        if (url != null && !url.trim().isEmpty()) {
            safeUrl = url.trim();

            // pulizia url
            String lastChar = safeUrl.substring(safeUrl.length() - 1);
            if (lastChar.equalsIgnoreCase("/")) {
                this.url = safeUrl.substring(0, safeUrl.length() - 1);
            } else {
                this.url = safeUrl;
            }
        } else {
            this.url = safeUrl;
        }

        Log.d(TAG, "Url salvato: " + this.url);
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getButler() {
        return butler;
    }

    public void setButler(String butler) {
        this.butler = butler;
    }

    public boolean isCustomGMT() {
        return customGMT;
    }

    // dsn
    public String getSentryUrl() {
        return sentryUrl;
    }

    /**
     * Same cleaning as getCleanUrl, applied to sentryUrl.
     */
    public String getCleanSentryUrl() {
        String safeUrl = sentryUrl;

        if (safeUrl != null && !safeUrl.trim().isEmpty()) {
            safeUrl = safeUrl.trim();

            // pulizia url
            String lastChar = safeUrl.substring(safeUrl.length() - 1);
            if (lastChar.equalsIgnoreCase("/")) {
                safeUrl = safeUrl.substring(0, safeUrl.length() - 1);
            }
        }

        return safeUrl;
    }

    public void setSentryUrl(String sentryUrl) {
        this.sentryUrl = sentryUrl;
    }

    /**
     * Same rule as setCleanUrl, applied to sentryUrl.
     */
    public void setCleanSentryUrl(String sentryUrl) {
        String safeUrl = sentryUrl;

        if (sentryUrl != null && !sentryUrl.trim().isEmpty()) {
            safeUrl = sentryUrl.trim();

            // pulizia url
            String lastChar = safeUrl.substring(safeUrl.length() - 1);
            if (lastChar.equalsIgnoreCase("/")) {
                this.sentryUrl = safeUrl.substring(0, safeUrl.length() - 1);
            } else {
                this.sentryUrl = safeUrl;
            }
        } else {
            this.sentryUrl = safeUrl;
        }

        Log.d(TAG, "SentryUrl salvato: " + this.sentryUrl);
    }

    public String getSentryUserID() {
        return sentryUserID;
    }

    public void setSentryUserID(String sentryUserID) {
        this.sentryUserID = sentryUserID;
    }

    public void setCustomGMT(boolean customGMT) {
        this.customGMT = customGMT;
    }

    /**
     * With customGMT set, returns the stored gmtOffset; otherwise reads the device's current zone
     * and daylight-saving offsets in milliseconds and converts their sum to minutes. Example: zone
     * 3,600,000 plus DST 3,600,000 gives 7,200,000 / 60,000 = 120. gmtOffset is kept in both
     * cases, so clearing customGMT does not lose it.
     */
    public int getGMTOffset() {
        // se forzato
        if (customGMT) {
            return gmtOffset;
        } else {
            // altrimentimenti il valore di sistema
            Calendar cal = Calendar.getInstance();

            return (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / (60 * 1000);
        }
    }

    public void setGMTOffset(int gmtOffset) {
        this.gmtOffset = gmtOffset;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public int getAutoUpdateTime() {
        return autoUpdateTime;
    }

    public void setAutoUpdateTime(int autoUpdateTime) {
        this.autoUpdateTime = autoUpdateTime;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public boolean isCompression() {
        return compression;
    }

    public void setCompression(boolean compression) {
        this.compression = compression;
    }

    public int getMapMode() {
        return mapMode;
    }

    public void setMapMode(int mapMode) {
        this.mapMode = mapMode;
    }

    public int getSearchContains() {
        return searchContains;
    }

    public void setSearchContains(int searchContains) {
        this.searchContains = searchContains;
    }

    public boolean isSearchCase() {
        return searchCase;
    }

    public void setSearchCase(boolean searchCase) {
        this.searchCase = searchCase;
    }

    // rituale di validazione
    public boolean validate() {
        // ss records whether any field was repaired and is the return value.
        boolean ss = false;

        try {
            // razionalizzazione versioni
            if (pdVer < PD_VER) {
                // An older layout is moved to PD_VER and its mapMode raised by one, e.g. a stored
                // 1 becomes 2; this runs once, because pdVer is current afterwards.
                pdVer = PD_VER;
                mapMode++;
                ss = true;
            }

            // A day count of 0 becomes DAYS_DEFAULT (2); all other values, including ones above
            // DAYS_MAX, are left as they are.
            if (days == 0) {
                days = DAYS_DEFAULT;
                ss = true;
            }
        } catch (Exception ex) {
            System.err.println(ex.toString());
        }

        return ss;
    }

    /**
     * Restores defaults in place rather than creating a new object, so every reference to this
     * instance sees the change. histogramInterval, trend, currentFilter and idTickStart keep their
     * values, and the sentry fields become empty strings instead of the null they start with.
     */
    public void reset() {
        // dati
        pdVer = 2;

        name = "";
        url = URL_DEFAULT;
        protocol = PROTOCOL_JSON;
        username = USER_NAME_DEFAULT;
        password = PASSWORD_DEFAULT;
        butler = BUTLER_DEFAULT;

        sentryUrl = "";
        sentryUserID = "";

        customGMT = false;
        gmtOffset = GMT_OFFSET_DEFAULT;

        autoUpdate = false;
        autoUpdateTime = AUTO_UPDATE_TIME_DEFAULT;

        days = DAYS_DEFAULT;
        separator = SEPARATOR_DEFAULT;
        compression = true;
        mapMode = GoogleMap.MAP_TYPE_NORMAL;

        searchContains = SEARCH_CONTAINS;
        searchCase = false;

        // A fresh list, so a list obtained earlier from getSelectiveItems is no longer the stored
        // one.
        mSelectiveItems = new ArrayList<>();

        trustAllCertificates = false;

        validatedData = false;

        showAlarmLines = SHOW_ALARM_LINES_DEFAULT;
    }

    // lista degli item selezionati in ordine
    public ArrayList<SelectiveItem> getSelectiveItems() {
        return mSelectiveItems;
    }

    public void setSelectiveItems(ArrayList<SelectiveItem> selectiveItems) {
        mSelectiveItems = selectiveItems;
    }

    public String getIdTickStart() {
        return idTickStart;
    }

    public void setIdTickStart(String val) {
        idTickStart = val;
    }

    public boolean isTrustAllCertificates() {
        return trustAllCertificates;
    }

    public void setTrustAllCertificates(boolean trustAllCertificates) {
        this.trustAllCertificates = trustAllCertificates;
    }

    public void setValidatedData(boolean val) {
        validatedData = val;
    }

    public boolean getValidatedData() {
        return validatedData;
    }


    public int getTrend() {
        return trend;
    }

    public void setTrend(int val) {
        trend = val;
    }

    /**
     * True for any username other than USER_NAME_DEFAULT; the comparison is exact and
     * case-sensitive, so a differently cased name counts as not the demo user.
     */
    public boolean userIsNotDemo() {
        return getUsername().compareTo(PersistentData.USER_NAME_DEFAULT) != 0;
    }
}
