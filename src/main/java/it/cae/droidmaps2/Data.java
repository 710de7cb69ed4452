/*
 * Process-wide static holders shared across the app: stations, alert states and data statuses
 * keyed by integer id, plus basic data and custom filter strings.
 */
package it.cae.droidmaps2;

import com.FensaLio.WebServices.DataService2.AlertState;
import com.FensaLio.WebServices.DataService2.BasicData;
import com.FensaLio.WebServices.DataService2.DataStatus;
import com.FensaLio.WebServices.DataService2.Station;

import java.util.ArrayList;
import java.util.HashMap;

public class Data {
    public static HashMap<Integer, Station> stationsMap;
    public static HashMap<Integer, AlertState> alertStatesHMap;
    public static HashMap<Integer, DataStatus> dataStatusHMap;
    public static BasicData basicData;
    public static ArrayList<String> customFilters;
}
