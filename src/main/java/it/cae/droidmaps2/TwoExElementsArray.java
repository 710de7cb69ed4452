/*
 * Aligns the time series of one or two ExtendedElement sensors on a grid of evenly spaced
 * timestamps, then exports it as parallel arrays or as a CSV file. The caller first sets the first
 * and last dates and the elements. addValues1 then builds one TwoExElementsData row per step.
 * addValues2 can follow: it rebuilds the grid with a step derived from both elements' dtr and
 * fills the second column, keeping the first. The list data holds the rows sorted by date; toArray
 * reads one column of it and createCSV writes all of it.
 */
package it.cae.droidmaps2;

import com.FensaLio.WebServices.DataService2.ExtendedElement;

import it.cae.droidmaps2.util.MCD;
import it.cae.droidmaps2.util.TZConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TwoExElementsArray {

    /**
     * Column selectors for toArray: epoch milliseconds, milliseconds shifted by the stored GMT
     * offset, and the first or second element's values.
     */
    final static int DATE =0;
    final static int DATE_UTC =1;
    final static int VALUE1=2;
    final static int VALUE2=3;

    /**
     * Grid step in seconds: the first element's dtr after addValues1, then the MCD.calc result of
     * both dtr values after addValues2; zero leaves mDataSize unchanged.
     */
    private int mMinDtr =0;

    private int mDataSize; // numero di intervalli di mMinDtr secondi tra prima e ultima data

    /**
     * Inclusive bounds of the grid; both must be set before either addValues call, since the row
     * count and every row time are computed from them.
     */
    private Date mFirstDate;
    private Date mLastDate;

    /**
     * Rows in ascending date order, one per grid step; each successful addValues call replaces the
     * whole list.
     */
    List<TwoExElementsData> data = new ArrayList<>();

    private ExtendedElement mExElement1=null;
    private ExtendedElement mExElement2=null;
    private String mExElement1Desc="";
    private String mExElement2Desc="";

    /**
     * True until addValues1 completes; once false, later calls return without changes, so the
     * first series is loaded only once.
     */
    private boolean mValues1Null=true;


    /**
     * Same rule for addValues2.
     */
    private boolean mValues2Null=true;

    /**
     * Set only by a completed addValues2; createCSV uses it to decide whether to write a second
     * column.
     */
    private boolean mTwoElements=false;

    public boolean ThereAreTwoSensors(){
        return mTwoElements;
    }

    public ExtendedElement getExElement1() {
        return mExElement1;
    }

    public void setExElement1(ExtendedElement exElement1) {
        this.mExElement1 = exElement1;
    }

    public ExtendedElement getExElement2() {
        return mExElement2;
    }

    public void setExElement2(ExtendedElement exElement2) {
        this.mExElement2 = exElement2;
    }

    public String getExElement1Desc() {
        return mExElement1Desc;
    }

    public void setExElement1Desc(String exElement1Desc) {
        this.mExElement1Desc = exElement1Desc;
    }

    public String getExElement2Desc() {
        return mExElement2Desc;
    }

    public void setExElement2Desc(String exElement2Desc) {
        this.mExElement2Desc = exElement2Desc;
    }

    public Date getFirstDate() {
        return mFirstDate;
    }

    public void setFirstDate(Date firstDate) {
        this.mFirstDate = firstDate;
    }

    public Date getLastDate() {
        return mLastDate;
    }

    public void setLastDate(Date lastDate) {
        this.mLastDate = lastDate;
    }

    public int getMinDtr() {
        return mMinDtr;
    }

    /**
     * Does nothing when no first element has been set.
     */
    public void addValues1(Number timesData[] , Number values[]){
        if( mExElement1 != null)
            addValues1(timesData, values, mExElement1  );
    }

    /**
     * timesData holds epoch milliseconds matched to row times by exact equality, so a sample
     * between two steps or outside the range is dropped. Any exception, such as unset dates, is
     * printed and leaves data and the flag unchanged.
     */
    public void addValues1(Number[] timesData, Number values[], ExtendedElement extendedElement){


        try {


            // Times and values are paired by index, so mismatched lengths make the call a no-op.
            if (timesData.length != values.length)
                return ;

            if (mValues1Null == false )
                return;

            mMinDtr = extendedElement.dtr;

            if(mMinDtr !=0){
                // Both ends are counted: with first 00:00, last 01:00 and a step of 600 s,
                // (3,600,000 + 600,000) / 600,000 = 7 rows.
                mDataSize = (int) (( (mLastDate.getTime()-mFirstDate.getTime()) + mMinDtr*1000L)/( mMinDtr*1000 ));

            }

            List<TwoExElementsData> newData = new ArrayList<>();

            long currentTime ;

            // Each row starts with both values null, so a step without a sample stays null and
            // later appears as -9999 in the CSV.
            for(int i=0; i< mDataSize; i++){

                currentTime = mFirstDate.getTime()+(mMinDtr*1000L*i);

                TwoExElementsData dataAtCurrentTime = new TwoExElementsData();
                dataAtCurrentTime.date = new Date(currentTime);
                dataAtCurrentTime.value1 = null ;
                dataAtCurrentTime.value2 = null ;
                newData.add(dataAtCurrentTime);

                for(int j=0 ; j<timesData.length ; j++){

                    long timeData = timesData[j].longValue();

                    // The first sample with exactly this time wins; later duplicates are skipped
                    // by the break.
                    if(timeData==currentTime){
                        if(values[j]== null) {
                            dataAtCurrentTime.value1 = null ;
                        }else {
                            dataAtCurrentTime.value1 = (values[j].doubleValue());
                        }
                        break;
                    }
                }

            }
            Collections.sort(newData);
            data = newData;
            mValues1Null = false;

        }catch (Exception e){
            System.err.println(e.toString());
        }
    }

    /**
     * Does nothing when no second element has been set.
     */
    public void addValues2(Number timesData[] , Number values[]){
        if( mExElement2 != null)
            addValues2(timesData, values, mExElement2  );
    }

    public void addValues2(Number[] timesData, Number values[], ExtendedElement extendedElement){

        try {

            if (timesData.length != values.length)
                return ;

            if (mValues2Null == false )
                return;

            // Reads the first element's dtr, so setExElement1 must come first; if it is unset the
            // call fails and the error is only printed.
            mMinDtr = MCD.calc(mExElement1.dtr, extendedElement.dtr);


            if(mMinDtr !=0){
                mDataSize = (int) (( (mLastDate.getTime()-mFirstDate.getTime()) + mMinDtr*1000L)/( mMinDtr*1000 ));

            }

            boolean newRow = true;

            List<TwoExElementsData> newData = new ArrayList<>();

            // Rows built by addValues1 are reused where their date equals the step time, which
            // keeps value1. A step with no such row gets a new row with both values null. Old rows
            // whose date is not on the new grid are dropped.
            for(int i=0; i< mDataSize; i++){

                long currentTime = mFirstDate.getTime()+(mMinDtr*1000L*i);

                int index = 0;
                newRow = true;

                // Linear search over the current rows for each step; after the break, index still
                // points at the matching row.
                for( index=0;
                     index<data.size();
                     index++){

                    if(data.get(index).date.getTime()==(currentTime)){
                        newRow = false;
                        break;
                    }
                }

                TwoExElementsData dataAtCurrentTime;

                if(newRow == true){
                    dataAtCurrentTime = new TwoExElementsData();
                    dataAtCurrentTime.date = new Date(currentTime);
                    dataAtCurrentTime.value1 = null;
                    dataAtCurrentTime.value2 = null;
                    newData.add(dataAtCurrentTime);
                }else{
                    dataAtCurrentTime = data.get(index);
                    newData.add(dataAtCurrentTime);
                }


                for(int j=0 ; j<timesData.length ; j++){

                    long timeData = timesData[j].longValue();

                    // As in addValues1, only an exact time match fills value2, and the first match
                    // wins.
                    if(timeData==currentTime){
                        if(values[j]== null) {
                            dataAtCurrentTime.value2 = null ;
                        }else{
                            dataAtCurrentTime.value2 = (values[j].doubleValue());
                        }
                        break;
                    }


                }

            }
            Collections.sort(newData);
            data = newData;
            pack();
            mValues2Null = false;
            mTwoElements = true;
        }catch (Exception e){
            System.err.println(e.toString());
        }
    }
    /*
    Rimuove dalla coda gli elementi senza data e senza misurazioni
    né del primo né del secondo elemento
     */
    public void pack(){
        for(int i = data.size()-1 ;
            i>=0 &&
            data.get(i).date == null &&
            data.get(i).value1 == null &&
            data.get(i).value2 == null;i--,i--){
            data.remove(i);
        }
    }

    /**
     * Returns an array parallel to data for the column chosen by val. Missing dates or values
     * become null entries. A val other than the four constants gives an array of nulls of the same
     * length.
     */
    public Number[] toArray(int val){

        Number[] temp = new Number[data.size()];

        switch (val){

            case DATE:

                for(int i=0; i<data.size(); i++){

                    if(data.get(i).date==null)
                        temp[i]=null;
                    else
                        temp[i]=(data.get(i).date.getTime());

                }
                break;

            case DATE_UTC:

                for(int i=0; i<data.size(); i++){

                    if(data.get(i).date==null)
                        temp[i]=null;
                    else{
                        // The GMT offset is in minutes: an offset of 60 adds 60 × 60,000 =
                        // 3,600,000 ms.
                        temp[i]=( data.get(i).date.getTime()+PersistentStorage.data.getGMTOffset()*60000L );
                    }

                }
                break;

            case VALUE1:

                for(int i=0; i<data.size(); i++){

                    if(data.get(i).value1==null)
                        temp[i]=null;
                    else
                        temp[i]=data.get(i).value1;

                }
                break;
            case VALUE2:

                for(int i=0; i<data.size(); i++){


                    if(data.get(i).value2==null)
                        temp[i]=null;
                    else
                        temp[i]=data.get(i).value2;

                }
                break;
        }
        return temp;
    }

    /*
    Costruisco un CSV con uno o due sensori in base a quanti sensori vengono immessi.
    I campi privi di data o di misurazione vengono sostituiti con -9999.
     */
    public void createCSV( File file, String delimitatore ){

        FileOutputStream fos= null;
        try {
            // Opening the stream truncates any existing file.
            fos = new FileOutputStream(file);
            // Writing BOM
            fos.write(0xEF);
            fos.write(0xBB);
            fos.write(0xBF);
            //..scrivo l'header coi campi
            fos.write("Date".getBytes());
            fos.write(delimitatore.getBytes());
            if(this.ThereAreTwoSensors()){
                fos.write((mExElement1Desc+" - "+mExElement1.measUnitName).getBytes(StandardCharsets.UTF_8));
                fos.write( delimitatore.getBytes() );
                fos.write((mExElement2Desc+" - "+mExElement2.measUnitName).getBytes(StandardCharsets.UTF_8));

            }else{
                fos.write((mExElement1Desc+" - "+mExElement1.measUnitName).getBytes(StandardCharsets.UTF_8));
            }
            // The header and every row end with CRLF.
            fos.write("\r\n".getBytes());
            // scrivo le righe
            Calendar lastDateCal = Calendar.getInstance( TimeZone.getTimeZone("UTC") );
            Calendar now = Calendar.getInstance( TimeZone.getTimeZone("UTC") );
            // Needs at least one row; with an empty list this throws, the error is printed, and
            // the file keeps only the mark and the header.
            lastDateCal.setTime(data.get(data.size()-1).date );
            int max=data.size();
            // se l'ultima data è oggi, escludo le righe finali senza misurazioni
            if(         (
                            lastDateCal.get(Calendar.YEAR)==now.get(Calendar.YEAR) &&
                            lastDateCal.get(Calendar.MONTH)==now.get(Calendar.MONTH) &&
                            lastDateCal.get(Calendar.DAY_OF_MONTH)==now.get(Calendar.DAY_OF_MONTH)
                        )
            ){
                // Runs only when the last row falls on today's UTC date. Trailing rows with
                // neither value lower max, so steps still to come are not written as -9999 lines.
                // The count stops at the last row holding any value.
                for( int i= data.size()-1; i>=0; i-- ){
                    if(data.get(i).value1==null && data.get(i).value2==null)
                        max--;
                    else
                        break;
                }
            }

            for(int i=0; i< max; i++){
                if(data.get(i).date == null){
                    fos.write("-9999".getBytes());
                }
                else{
                    // Row dates are printed in the zone built from the stored GMT offset, unlike
                    // the UTC check above.
                    Calendar cal =
                            Calendar.getInstance(
                                    TZConverter.FromMinutes(
                                            PersistentStorage.data.getGMTOffset()
                                    )
                            );
                    cal.setTime(data.get(i).date);
                    // Calendar months start at zero, hence the +1: a MONTH of 2 prints as 03.
                    // Every field is zero-padded, giving year-month-day hour:minute:second.
                    String textData =   String.format("%04d",
                            cal.get(Calendar.YEAR)) + "-" +
                            String.format("%02d",
                                    cal.get(Calendar.MONTH) + 1) + "-" +
                            String.format("%02d",
                                    cal.get(Calendar.DAY_OF_MONTH)) + " " +
                            String.format("%02d",
                                    cal.get( Calendar.HOUR_OF_DAY )) + ":" +
                            String.format("%02d",
                                    cal.get(Calendar.MINUTE)) + ":" +
                            String.format("%02d",
                                    cal.get(Calendar.SECOND));

                    fos.write(textData.getBytes());
                }


                fos.write( delimitatore.getBytes() );
                if(data.get(i).value1 == null){
                    fos.write("-9999".getBytes());
                }
                else{
                    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                    // String.valueOf writes a dot, which is replaced with the default locale's
                    // decimal separator; 12.5 becomes 12,5 where that separator is a comma.
                    fos.write(String.valueOf(data.get(i).value1).replace('.', symbols.getDecimalSeparator()).getBytes());
                }
                // The second value column is written only when two sensors were loaded, matching
                // the header.
                if(this.ThereAreTwoSensors()){
                    fos.write( delimitatore.getBytes() );
                    if(data.get(i).value2 == null){
                        fos.write("-9999".getBytes());
                    }
                    else{
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        fos.write(String.valueOf(data.get(i).value2).replace('.', symbols.getDecimalSeparator()).getBytes());
                    }
                }
                fos.write("\r\n".getBytes());

            }

        fos.close();

        }catch (Exception e){
            // The stream is closed on failure too, so the file handle is released.
            if(fos!=null){
                try{
                    fos.close();
                }catch (Exception ex){
                    System.err.println(ex.toString());
                }
            }
            System.err.println(e.toString());
        }
    }
}
