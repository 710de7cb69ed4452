// Stand-in for the data web service's data (the real service can't be had here): reads the data
// file and computes every answer of GetBasicData, GetDataStatus, GetSettings and GetMeasures from
// it and from the request. Each element's series is a rule over time, so any range has samples.
// Answers are trees of maps and lists that DataServiceServer writes as JSON or as SOAP.
package standin;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataService
{
    /** A request the service refuses: the message goes back as the error text. */
    public static class Refusal extends RuntimeException
    {
        public Refusal(String message)
        {
            super(message);
        }
    }

    public static class Account
    {
        public String user, password;
    }

    public static class Filter
    {
        public String name;
        public List<Integer> elements;
    }

    public static class Butler
    {
        public String name;
        public List<Integer> stations;
        public List<Filter> customFilters;
    }

    public static class State
    {
        public int id;
        public String name, descr, valueColor, trendColor;
    }

    public static class Station
    {
        public int id, altitude;
        public String name, locality, city, province, region, country, basin;
        public double latitude, longitude;
    }

    public static class Series
    {
        public String kind;
        public double base, amplitude, periodHours, phaseHours, peak, wetHours;
    }

    public static class Element
    {
        public int id, station, quantityOrgId, quantityId, decimals, dtr;
        public String descrC, quantity, unit, instrument;
        public boolean disabled;
        public Series series;
    }

    public static class AlertRow
    {
        public int element, state;
        public String name, descr;
        public Double min, max;
    }

    public List<Account> accounts;
    public List<Butler> butlers;
    public List<State> alertStates;
    public List<Station> stations;
    public List<Element> elements;
    public List<AlertRow> alertRows;

    /** States from the most to the least severe. */
    private static final int[] SEVERITY = {3, 2, 1, 4, 5, 0};
    static final int NORMAL = 4, NO_DATA = 5;

    public static DataService load(InputStream in)
    {
        return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), DataService.class);
    }

    public static DataService loadDefault()
    {
        return load(DataService.class.getResourceAsStream("/dataservice.json"));
    }

    /**
     * An Authorization header "Basic base64(user:password[:tickStart])": the user ends at the first
     * colon, a trailing all-digit part is the install's tick, and the password is what lies between.
     */
    public boolean authorized(String header)
    {
        if (header == null || !header.startsWith("Basic "))
            return false;
        String text;
        try
        {
            text = new String(Base64.getDecoder().decode(header.substring(6).replaceAll("[\\r\\n]", "")), StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
        int first = text.indexOf(':'), last = text.lastIndexOf(':');
        if (first < 0)
            return false;
        String user = text.substring(0, first), password = text.substring(first + 1);
        if (last > first && text.substring(last + 1).matches("\\d+"))
            password = text.substring(first + 1, last);
        for (Account account : accounts)
            if (account.user.equals(user) && account.password.equals(password))
                return true;
        return false;
    }

    public Butler butler(String name)
    {
        for (Butler butler : butlers)
            if (butler.name.equals(name))
                return butler;
        throw new Refusal("Unknown butler: " + name);
    }

    public Station station(int id)
    {
        for (Station station : stations)
            if (station.id == id)
                return station;
        return null;
    }

    public Element element(int id)
    {
        for (Element element : elements)
            if (element.id == id)
                return element;
        return null;
    }

    /** The butler's elements in data-file order, only the filter's when one of that name exists. */
    public List<Element> elementsOf(String butlerName, String filterName)
    {
        Butler butler = butler(butlerName);
        List<Integer> only = null;
        if (filterName != null && butler.customFilters != null)
            for (Filter filter : butler.customFilters)
                if (filter.name.equals(filterName))
                    only = filter.elements;
        List<Element> result = new ArrayList<>();
        for (Element element : elements)
            if (butler.stations.contains(element.station) && (only == null || only.contains(element.id)))
                result.add(element);
        return result;
    }

    // ---------------------------------------------------------------- series

    public static boolean isRainGauge(Element e)
    {
        return e.quantityOrgId == 1 && (e.quantityId == 8 || e.quantityId == 9);
    }

    /** Seconds between samples; an element with Dtr 0 reports its status every 10 minutes. */
    static long step(Element e)
    {
        return e.dtr > 0 ? e.dtr : 600;
    }

    static double round(double value, int decimals)
    {
        double scale = Math.pow(10, decimals);
        return Math.round(value * scale) / scale;
    }

    /**
     * The reading at a time, NaN for an offline sensor: a wave is base + amplitude sin(2 pi (h -
     * phase) / period); rain falls for wetHours of each period at up to peak mm/h, and a reading
     * is the rain of the interval it closes.
     */
    public double value(Element e, long epochSecond)
    {
        double h = epochSecond / 3600.0;
        switch (e.series.kind)
        {
            case "wave":
                return round(e.series.base + e.series.amplitude * Math.sin(2 * Math.PI * (h - e.series.phaseHours) / e.series.periodHours), e.decimals);
            case "rain":
                double x = ((h - e.series.phaseHours) % e.series.periodHours + e.series.periodHours) % e.series.periodHours;
                double rate = x < e.series.wetHours ? e.series.peak * Math.sin(Math.PI * x / e.series.wetHours) : 0;
                return round(rate * step(e) / 3600.0, e.decimals);
            default:
                return Double.NaN;
        }
    }

    /** The time of the latest sample at or before now. */
    public long lastSample(Element e, long now)
    {
        return Math.floorDiv(now, step(e)) * step(e);
    }

    /** Rain of the samples in (from, to], none after now. */
    public double rainBetween(Element e, long from, long to, long now)
    {
        double sum = 0;
        for (long t = lastSample(e, Math.min(to, now)); t > from; t -= step(e))
            sum += value(e, t);
        return round(sum, e.decimals);
    }

    /** The most severe state whose row contains the value, else normal; no data without a value. */
    public int stateOf(Element e, double value)
    {
        if (Double.isNaN(value))
            return NO_DATA;
        int state = NORMAL;
        for (AlertRow row : alertRows)
            if (row.element == e.id && (row.min == null || value >= row.min) && (row.max == null || value < row.max))
                state = moreSevere(state, row.state);
        return state;
    }

    public static int moreSevere(int a, int b)
    {
        for (int s : SEVERITY)
            if (s == a || s == b)
                return s;
        return a;
    }

    public double trend(Element e, long now)
    {
        long last = lastSample(e, now);
        return round(value(e, last) - value(e, last - 3600), e.decimals);
    }

    // ---------------------------------------------------------------- operations

    public Map<String, Object> getBasicData(String butler, String filter)
    {
        List<Object> list = new ArrayList<>();
        for (Element e : elementsOf(butler, filter))
        {
            Station s = station(e.station);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ElementId", e.id);
            m.put("StationId", s.id);
            m.put("Locality", s.locality);
            m.put("Country", s.country);
            m.put("Region", s.region);
            m.put("Province", s.province);
            m.put("City", s.city);
            m.put("Latitude", s.latitude);
            m.put("Longitude", s.longitude);
            m.put("Altitude", s.altitude);
            m.put("OwnerId", 1);
            m.put("StationName", s.name);
            m.put("OwnerAcr", "RIV");
            m.put("Gmt", 60);
            m.put("Basin", s.basin);
            m.put("Dtc", e.dtr);
            m.put("Instrument", e.instrument);
            m.put("Dtm", e.dtr);
            m.put("Dtr", e.dtr);
            m.put("QuantityDescrC", e.quantity);
            m.put("MeasUnitName", e.unit);
            m.put("QuantityOrgId", e.quantityOrgId);
            m.put("QuantityId", e.quantityId);
            m.put("Decimals", e.decimals);
            m.put("DescrA", e.quantity);
            m.put("DescrB", s.name + " " + e.descrC);
            m.put("DescrC", e.descrC);
            m.put("StationDisabled", false);
            m.put("Disabled", e.disabled);
            list.add(m);
        }
        Map<String, Object> basicData = new LinkedHashMap<>();
        basicData.put("ExtendedElements", list);
        return basicData;
    }

    /** Each element's current state; a station's state is its elements' most severe. */
    public List<Object> getDataStatus(String butler, String filter, long now)
    {
        List<Object> list = new ArrayList<>();
        for (Element e : elementsOf(butler, filter))
        {
            long last = lastSample(e, now);
            double value = value(e, last);
            boolean data = !Double.isNaN(value);
            double trend = data ? trend(e, now) : -9999;
            int state = stateOf(e, value);
            int trendState = data ? stateOf(e, value + 3 * trend) : NO_DATA;
            int stationState = stationState(butler, e.station, now);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Id", e.id);
            m.put("DateTime", data ? Instant.ofEpochSecond(last) : Instant.parse("1900-01-01T00:00:00Z"));
            m.put("LastValue", data ? value : -9999.0);
            m.put("Trend", trend);
            if (data && isRainGauge(e))
            {
                Map<String, Object> custom = new LinkedHashMap<>();
                for (int hours : new int[] {1, 3, 6, 12, 24, 48, 72, 96, 120})
                    custom.put("Trend" + hours + "h", rainBetween(e, last - hours * 3600L, last, now));
                m.put("CustomTrend", custom);
            }
            m.put("ValueAsId", state);
            m.put("ValueAsDescr", stateName(state));
            m.put("TrendAsId", trendState);
            m.put("TrendAsDescr", stateName(trendState));
            m.put("PresenceAsId", data ? NORMAL : NO_DATA);
            m.put("PresenceAsDescr", stateName(data ? NORMAL : NO_DATA));
            m.put("StationId", e.station);
            m.put("StationStateId", stationState);
            m.put("StationStateTypeId", 1);
            m.put("ElementStateId", state);
            m.put("ElementStateTypeId", 1);
            list.add(m);
        }
        return list;
    }

    /** The most severe state of the station's enabled elements. */
    public int stationState(String butler, int station, long now)
    {
        int state = NO_DATA;
        for (Element e : elementsOf(butler, null))
            if (e.station == station && !e.disabled)
                state = moreSevere(state, stateOf(e, value(e, lastSample(e, now))));
        return state;
    }

    String stateName(int id)
    {
        for (State s : alertStates)
            if (s.id == id)
                return s.name;
        return "";
    }

    /** Only the setting types asked for; the alerts of one element, or of all when id is 0. */
    public Map<String, Object> getSettings(String butler, List<String> types, int id)
    {
        Butler b = butler(butler);
        Map<String, Object> settings = new LinkedHashMap<>();
        if (types.contains("AlertStates"))
        {
            List<Object> states = new ArrayList<>();
            for (State s : alertStates)
            {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("AlertStateId", s.id);
                m.put("ValueColor", s.valueColor);
                m.put("TrendColor", s.trendColor);
                m.put("Name", s.name);
                m.put("Descr", s.descr);
                states.add(m);
            }
            settings.put("AlertStates", states);
        }
        if (types.contains("CustomFilters"))
        {
            List<Object> filters = new ArrayList<>();
            if (b.customFilters != null)
                for (Filter f : b.customFilters)
                {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("Name", f.name);
                    filters.add(m);
                }
            settings.put("CustomFilters", filters);
        }
        if (types.contains("Alerts"))
        {
            List<Object> alerts = new ArrayList<>();
            for (Element e : elementsOf(butler, null))
            {
                if (id != 0 && e.id != id)
                    continue;
                List<Object> rows = new ArrayList<>();
                for (AlertRow r : alertRows)
                {
                    if (r.element != e.id)
                        continue;
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("AlertStateId", r.state);
                    m.put("Descr", r.descr);
                    m.put("ElementId", e.id);
                    m.put("MaxValue", r.max);
                    m.put("MinValue", r.min);
                    m.put("Name", r.name);
                    m.put("StationId", e.station);
                    rows.add(m);
                }
                Map<String, Object> alert = new LinkedHashMap<>();
                alert.put("ElementId", e.id);
                alert.put("ValueAlertRows", rows);
                alerts.add(alert);
            }
            settings.put("Alerts", alerts);
        }
        return settings;
    }

    /** One asked-for series: an element and a range, with an elaboration name or none. */
    public static class MeasureRequest
    {
        public int id;
        public Instant start, end;
        public boolean validated;
        public String elaboration;
    }

    /**
     * For each request in order, the samples in [start, end] up to now at the element's Dtr, or
     * for ElabMvRainHistogram_N the rain summed over each N hours, dated at the end of its
     * interval. A selective request reads each element now; an offline one is refused.
     */
    public List<Object> getMeasures(String butler, List<MeasureRequest> requests, boolean selective, long now)
    {
        List<Element> allowed = elementsOf(butler, null);
        List<Object> list = new ArrayList<>();
        for (MeasureRequest r : requests)
        {
            Element e = element(r.id);
            List<Object> values = new ArrayList<>();
            if (e != null && allowed.contains(e))
            {
                if (selective)
                {
                    double v = value(e, now);
                    if (Double.isNaN(v))
                        throw new Refusal("Station not responding: " + station(e.station).name);
                    values.add(sample(Instant.ofEpochSecond(now), v));
                }
                else if (e.dtr > 0 && !"offline".equals(e.series.kind))
                {
                    long interval = histogramHours(r.elaboration) * 3600L;
                    long step = interval > 0 ? interval : e.dtr;
                    long last = interval > 0 ? Math.floorDiv(now + step - 1, step) * step : now;
                    for (long t = Math.floorDiv(r.start.getEpochSecond() + step - 1, step) * step; t <= Math.min(r.end.getEpochSecond(), last); t += step)
                        values.add(sample(Instant.ofEpochSecond(t), interval > 0 ? rainBetween(e, t - interval, t, now) : value(e, t)));
                }
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("DateStart", r.start);
            info.put("DateEnd", r.end);
            info.put("Id", r.id);
            info.put("Validated", r.validated);
            info.put("ElaborationName", r.elaboration);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("DataInfo", info);
            m.put("Values", values);
            list.add(m);
        }
        return list;
    }

    private static Map<String, Object> sample(Instant date, double value)
    {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Date", date);
        m.put("Value", value);
        return m;
    }

    /** 1, 3, 6, 12 or 24 for ElabMvRainHistogram_1hour ... _24hours, 0 for none. */
    static int histogramHours(String elaboration)
    {
        if (elaboration == null || !elaboration.startsWith("ElabMvRainHistogram_"))
            return 0;
        return Integer.parseInt(elaboration.substring("ElabMvRainHistogram_".length()).replaceAll("\\D", ""));
    }
}
