/*
 * Keeps the app's settings in one static PersistentData shared across the process and moves it to
 * and from a private app file by Java object serialization. setContext must be called before
 * read() or write(), since both open the file through the stored context. read() replaces data
 * with the loaded object and repairs an old pdVer and a zero day count, as PersistentData.validate
 * does. On any failure, such as a missing file, it resets the current object to defaults.
 */
package it.cae.droidmaps2;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

// importante e delicato: gestisce il file in memory
public class PersistentStorage {
    // file name corrente
    private static String FILENAME = "droidmaps_file";
    // persistenza
    public static PersistentData data = new PersistentData();
    // persistenza config
    public static List<PersistentData> configList = new ArrayList<>();
    // context
    private static Context appContext;
    // single config (reduced)
    private static boolean mSingleCfg = false;

    // impostazione context
    public static void setContext(Context context) {
        appContext = context;
    }

    // ottenimento contesto
    public static Context getContext() {
        return appContext;
    }

    // lettura persistence data
    public static void read() {
        ObjectInputStream is;

        try {
            Log.i("it.cae.droidmaps2", "PersistentStorage.read()");

            FileInputStream fis = appContext.openFileInput(FILENAME);
            is = new ObjectInputStream(fis);

            // data is reassigned only after readObject succeeds, so on failure reset() acts on the
            // object held before the call.
            data = (PersistentData) is.readObject();

            // razionalizzazione versioni
            if (data.getPdVer() < 2) {
                data.setPdVer(2);
                data.setMapMode(data.getMapMode() + 1);
            }

            // razionalizzazione interval
            if (data.getDays() == 0) {
                data.setDays(PersistentData.DAYS_DEFAULT);
            }

            is.close();
        } catch (Exception ex) {
            System.err.println(ex.toString());

            data.reset();
        }
    }

    // dump persistence data
    public static void write() {
        ObjectOutputStream os;

        try {
            // MODE_PRIVATE replaces any earlier file content; errors are printed and not passed to
            // the caller.
            FileOutputStream fos = appContext.openFileOutput(FILENAME, Context.MODE_PRIVATE);

            os = new ObjectOutputStream(fos);

            os.writeObject(data);

            os.close();
        } catch (Exception ex) {
            System.err.println(ex.toString());
        }
    }

    // single config (mi puo' tornare utile)
    public static boolean isSingleCfg() {
        return mSingleCfg;
    }

    public static void setSingleCfg(boolean val) {
        mSingleCfg = val;
    }
}
