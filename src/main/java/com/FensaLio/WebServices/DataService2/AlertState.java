/*
 * Reads an alert state, with its id, name, description and two color strings for the value and the
 * trend, from a ksoap2 SoapObject and writes it back out by index through KvmSerializable, with
 * Gson names on each field. The index order, 0 AlertStateId, 1 ValueColor, 2 TrendColor, 3 Name, 4
 * Descr, differs from the field declaration order and is shared by getProperty and
 * getPropertyInfo, with getPropertyCount returning 5. Static constants number the alarm states 1
 * to 7, and two static methods convert between those codes and a severity order in which 1 is most
 * severe.
 */
package com.FensaLio.WebServices.DataService2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class AlertState implements KvmSerializable, Serializable {

    /**
     * Pins the Java serialization version; changing this number makes instances serialized before
     * the change fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 390765684831050396L;
    @SerializedName("AlertStateId")
    public int alertStateId;

    @SerializedName("Descr")
    public String descr;

    @SerializedName("Name")
    public String name;

    @SerializedName("TrendColor")
    public String trendColor;

    @SerializedName("ValueColor")
    public String valueColor;


    public AlertState() {
    }

    /**
     * A null input, or any property that is missing, null or of another type, leaves the field at
     * 0 for the id or null for the strings.
     */
    public AlertState(SoapObject input) {
        if (input == null) {
            return;
        }
        if (input.hasProperty("AlertStateId")) {
            Object obj = input.getProperty("AlertStateId");
            if (obj != null) {
                // The class must be exactly SoapPrimitive, whose value arrives as text, so "3"
                // becomes 3 through parseInt.
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    String result = j.toString();
                    this.alertStateId = Integer.parseInt(result);
                } else if (obj instanceof Number) {
                    Integer result = (Integer) obj;
                    this.alertStateId = result;
                }
            }
        }
        // Each property is looked up by name, so the order of these blocks has no effect on the
        // result.
        if (input.hasProperty("ValueColor")) {
            Object obj = input.getProperty("ValueColor");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.valueColor = j.toString();
                } else if (obj instanceof String) {
                    String result = (String) obj;
                    this.valueColor = result;
                }
            }
        }
        if (input.hasProperty("TrendColor")) {
            Object obj = input.getProperty("TrendColor");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.trendColor = j.toString();
                } else if (obj instanceof String) {
                    String result = (String) obj;
                    this.trendColor = result;
                }
            }
        }
        if (input.hasProperty("Name")) {
            Object obj = input.getProperty("Name");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.name = j.toString();
                } else if (obj instanceof String) {
                    String result = (String) obj;
                    this.name = result;
                }
            }
        }
        if (input.hasProperty("Descr")) {
            Object obj = input.getProperty("Descr");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.descr = j.toString();
                } else if (obj instanceof String) {
                    String result = (String) obj;
                    this.descr = result;
                }

            }
        }
    }

    @Override
    public Object getProperty(int arg0) {
        switch (arg0) {
            case 0:
                return this.alertStateId;
            case 1:
                return this.valueColor;
            case 2:
                return this.trendColor;
            case 3:
                return this.name;
            case 4:
                return this.descr;
        }
        // Any index outside 0 to 4 returns null.
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 5;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
        // The names here must sit at the same index as the values in getProperty, for example 1 is
        // ValueColor in both.
        switch (index) {
            case 0:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "AlertStateId";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ValueColor";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "TrendColor";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Name";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Descr";
                break;
            default:
                break;
        }
    }

    @Override
    public void setProperty(int arg0, Object arg1) {
    }

    @Override
    public String toString() {
        // Fields are listed in the index order, not in the order they are declared.
        return "AlertState{" +
                "alertStateId=" + alertStateId +
                ", valueColor='" + valueColor + '\'' +
                ", trendColor='" + trendColor + '\'' +
                ", name='" + name + '\'' +
                ", descr='" + descr + '\'' +
                '}';
    }


    /**
     * These codes do not follow severity: ALARM_STATE_ALARM is 3 but comes first in the order used
     * by the two methods below.
     */
    public static final int ALARM_STATE_ATTENTION = 1;
    public static final int ALARM_STATE_PREALARM = 2;
    public static final int ALARM_STATE_ALARM = 3;
    public static final int ALARM_STATE_ERROR = 4;
    public static final int ALARM_STATE_DEFAULT = 5;
    public static final int ALARM_STATE_DELAY = 6;
    public static final int ALARM_STATE_MISSING = 7;


    // Maps a display order (1 = most severe) back to an alarm state.
    public static int TranscodeOrderToAlarm(int order) {
        // Orders 1 to 6 give ALARM, PREALARM, ATTENTION, ERROR, DELAY and MISSING; for example
        // order 3 gives ALARM_STATE_ATTENTION, whose code is 1. Any other order, such as 0 or 7,
        // gives ALARM_STATE_DEFAULT.
        switch (order) {
            case 1:
                return ALARM_STATE_ALARM;
            case 2:
                return ALARM_STATE_PREALARM;
            case 3:
                return ALARM_STATE_ATTENTION;
            case 4:
                return ALARM_STATE_ERROR;
            case 5:
                return ALARM_STATE_DELAY;
            case 6:
                return ALARM_STATE_MISSING;
            default:
                return ALARM_STATE_DEFAULT;
        }
    }

    // Maps an alarm state to its display order (1 = most severe).
    public static int TranscodeAlarmToOrder(int alarm) {
        // Inverse of TranscodeOrderToAlarm, so the six listed states make a round trip:
        // ALARM_STATE_DELAY (6) gives order 5, and order 5 gives 6 again.
        switch (alarm) {
            case ALARM_STATE_ALARM:
                return 1;
            case ALARM_STATE_PREALARM:
                return 2;
            case ALARM_STATE_ATTENTION:
                return 3;
            case ALARM_STATE_ERROR:
                return 4;
            case ALARM_STATE_DELAY:
                return 5;
            case ALARM_STATE_MISSING:
                return 6;
            default:
                // ALARM_STATE_DEFAULT (5) and any unknown code such as 0 or 9 sort last at 7, and
                // order 7 maps back to ALARM_STATE_DEFAULT.
                return 7;
        }
    }
}
