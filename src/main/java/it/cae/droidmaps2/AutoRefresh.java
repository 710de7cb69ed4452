package it.cae.droidmaps2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import it.cae.droidmaps2.persistance.BaseTask;

/**
 * Runs its loop on the task thread and reports through iUpdateListener on the main thread; the
 * listener must be set before the first report.
 */
public class AutoRefresh extends BaseTask<Void> {

    public static final String TAG = AutoRefresh.class.getName();

    ITaskUpdateListener iUpdateListener=null;
    private int autoUpdateTime;
    private Object parameter;

    public AutoRefresh(int autoUpdateTime, Object parameter) {
        this.autoUpdateTime = autoUpdateTime;
        this.parameter = parameter;
    }

    @Override
    public Void call() throws Exception {
        Log.i(TAG,"AutoRefresh call");
        return doInBackground(this.autoUpdateTime,this.parameter);
    }

    @Override
    public void setUiForLoading(){
        Log.i(TAG,"AutoRefresh setUiForLoading");
    }

    @Override
    public void setDataAfterLoading(Void results) {

    }


    /**
     * Expects objects[0] to be an Integer count of minutes and objects[1] a MainActivity. Loops
     * until interrupted or until anything throws; the exception is printed and null is returned.
     */
    protected  Void doInBackground(Object... objects) {
        try{

            // Extract input parameters
            Integer autoUpdateTime = (Integer) objects[0];
            Log.i(TAG,"AutoRefresh - autoUpdateTime: "+autoUpdateTime);
            MainActivity mainActivity = (MainActivity) objects[1];
            Log.i(TAG,"AutoRefresh - parameter: "+mainActivity);

            while (true){
                //---Sleep for the specified period
                Thread.sleep(autoUpdateTime*60*1000);
                // Reports only when no web service call is already running.
                if (!mainActivity.checkWSRunning()){
                    publishProgress(true);
                }
            }
        }catch(Exception ex){
            System.err.println(ex.toString());
        }
        return null;
    }

    protected void publishProgress(Boolean... values) {
        // The listener touches views, so the report goes to the main thread.
        new Handler(Looper.getMainLooper()).post(() -> iUpdateListener.onTaskUpdate(values[0]));
    }

    public void setIUpdateListener(ITaskUpdateListener iUpdateListener) {
        this.iUpdateListener = iUpdateListener;
    }

}
