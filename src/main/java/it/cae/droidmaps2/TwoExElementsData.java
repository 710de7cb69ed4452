/*
 * Holds one grid step's date and up to two measurements; compareTo orders rows by ascending date,
 * and a row with null date compares equal.
 */
package it.cae.droidmaps2;

import java.util.Date;

public class TwoExElementsData implements Comparable<TwoExElementsData> {
    Date date;
    Double value1;
    Double value2;


    @Override
    public int compareTo(TwoExElementsData o) {

        int ret =0;

        if( date!=null && date.getTime()!=(o.date.getTime())  ){
            if(date.getTime()>o.date.getTime())
                ret =1;
            else if(date.getTime()<o.date.getTime())
                ret =-1;
        }

        return ret;

    }
}
