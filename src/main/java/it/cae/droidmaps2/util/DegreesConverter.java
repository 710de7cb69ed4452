/*
 * Converts angles stored as packed integers, where 451530 means 45°15'30", to and from decimal
 * degrees scaled by 10000. It also renders packed values as text with a localized hemisphere word.
 * DMS2Dec and Dec2DMS(int) are the two directions, and E62String chains Dec2DMS into DMS2String.
 */
package it.cae.droidmaps2.util;

import android.content.Context;

import it.cae.droidmaps2.R;

public class DegreesConverter {
    public static final int LAT = 0;
    public static final int LON = 1;

    public static final String DMS0 = "00°00'00\".00";

    private final static double EPS = 0.00000001;


    public static int DMS2Dec(int Value) throws Exception {
        int iAux;
        double rAux, rgMin, rgSec;

        // Minutes field, e.g. 15 for 451530. A field of exactly 60 is carried into the degrees by
        // adding 4000, so 456000 becomes 460000.
        iAux = (Value - (Value / 10000) * 10000) / 100;

        if (Math.abs(iAux) == 60) {
            if (Value > 0)
                Value = Value + 4000;
            else {
                Value = Value - 4000;
            }
        }

        // Seconds field, carried the same way: 451560 plus 40 gives 451600, i.e. 45°16'00".
        int k = Value - ((Value/100)*100);
        if (Math.abs(k) == 60)  {
            if (Value > 0){
                Value = Value + 40;
            } else {
                Value = Value -40;
            }
        }
        int gddd = (int) (Value / 10000.0);
        rAux = Value - (gddd * 10000);
        int gmin = (int) (rAux / 100.0);
        rgMin = rAux - (gmin * 100);
        // Minutes from 61 to 99 cannot be carried, so the conversion returns 0.
        if ((gmin <= -60) || (gmin >= 60)) {
            if (Math.abs(Math.abs(gmin)-100)<=EPS) {
                if (gmin >= 0) {
                    gddd = gddd + 1;
                } else {
                    gddd = gddd - 1;
                }
                gmin = 0;
            } else {
                return 0;
            }
        }
        rgSec = rgMin;
        if ((rgSec <= -60) || (rgSec >= 60)) {
            if (Math.abs(Math.abs(rgSec)- 100)<=EPS) {
                if (rgSec >= 0) {
                    gmin = gmin + 1;
                } else {
                    gmin = gmin - 1;
                }
                rgSec = 0.0;
            } else {
                return 0;
            }
        }
        // Example: 451530 gives (45 + (15 + 30/60)/60) * 10000 = 452583.33, truncated to 452583.
        rAux = (gddd + (gmin + (rgSec / 60.0) )/ 60.0) * 10000.0;
        return (int) rAux;
    }

    public static String DMS2String(Context context, int Value, int Direction) throws Exception {
        int gddd, gmin;
        double rAux, rgMin, rgSec;
        String Result;
        boolean flag;

        flag = Value >= 0;

        // Works on the magnitude, and the sign only picks the hemisphere word. For example,
        // -451530 with LAT prints 45°15'30" followed by the south string.
        rAux = Math.abs(Value);
        gddd = (int) (rAux / 10000.0);
        rAux = rAux - gddd * 10000;
        gmin = (int) (rAux / 100.0);
        rgMin = rAux - (gmin * 100.0);
        if ((gmin <= -60) || (gmin >= 60)) {
            if (Math.abs(Math.abs(gmin)-100)<=EPS) {
                if (gmin >= 0) {
                    gddd = gddd + 1;
                } else {
                    gddd = gddd - 1;
                }
                gmin = 0;
            } else {
                return DMS0;
            }
        }
        rgSec = rgMin;
        if ((rgSec <= -60.0) || (rgSec >= 60.0)) {
            if (Math.abs(Math.abs(rgSec)-100.0)<=EPS) {
                if (rgSec >= 0.0) {
                    gmin = gmin + 1;
                } else {
                    gmin = gmin - 1;
                }
                rgSec = 0.0;
            } else {
                return DMS0;
            }
        }

        Result = String.format("%02d",gddd);
        Result = Result + "°" + String.format("%02d",gmin);
        Result = Result + "'" + String.format("%02d",(int) rgSec);
        Result = Result + "\"";

        if (Direction == LAT) {
            if (flag) {
                Result = Result + " " + context.getString(R.string.north);
            } else {
                Result = Result + " " + context.getString(R.string.south);
            }
        } else {
            if (flag) {
                Result = Result + " " + context.getString(R.string.east);
            } else {
                Result = Result + " " + context.getString(R.string.west);
            }
        }

        return Result;
    }

    public static String E62String(Context context, int Value, int Direction) throws Exception {
        // Value / 100 is integer division, so the int overload of Dec2DMS runs on degrees scaled
        // by 10000; 45258330 becomes 452583.
        return DMS2String(context, Dec2DMS(Value / 100), Direction);
    }

    public static int Dec2DMS(double Value) {
        // Only scales and truncates toward zero, e.g. 45.5 gives 455000. It does not pack minutes
        // and seconds.
        return (int) (Value * 10000.0);
    }

    public static int Dec2DMS(int Value) {
        int Result, GG;
        double MM, SS;

        // Example: 452583 gives GG 45 and MM 15.498, so 15 minutes and SS 29.88, truncated to 29,
        // packed as 451529. Truncation can therefore lose a second against DMS2Dec. Negative input
        // gives negative fields and a negative packed value.
        GG = (int) (Value / 10000.0);
        MM = ((Value / 10000.0) - GG) * 60.0;
        Result = (int) MM;
        SS = (MM - Result) * 60.0;

        Result = Result + (GG * 100);
        Result = Result * 100;
        Result = Result + (int) SS;

        return Result;
    }

}
