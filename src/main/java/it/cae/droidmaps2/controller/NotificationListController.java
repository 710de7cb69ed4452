/*
 * Loads the notification history for the notification list screen, caches it in the default
 * SharedPreferences as JSON, and opens the details screen when a list item is tapped.
 * getNotificationsList reads mock data in debug mode, or otherwise runs a GetNotificationHistory
 * request through TaskRunner whose listener fills the fragment or shows the empty state and an
 * error toast. Non-empty lists are saved under Costanti.NOTIFICATIONS_LIST, and the click listener
 * reads that saved list back, using the tapped position to pick the request ID. Clicks therefore
 * rely on a list having been saved first, in the same order as the one displayed. One lazily
 * created instance is shared through getSingleton.
 */
package it.cae.droidmaps2.controller;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.cae.droidmaps2.Application;
import it.cae.droidmaps2.Costanti;
import it.cae.droidmaps2.PersistentStorage;
import it.cae.droidmaps2.R;
import it.cae.droidmaps2.activity.NotificationListActivity;
import it.cae.droidmaps2.fragment.NotificationListFragment;
import it.cae.droidmaps2.json.notification.GetNotificationHistory;
import it.cae.droidmaps2.model.DTO.NotificationAPIResponse;
import it.cae.droidmaps2.model.DTO.NotificationDTO;
import it.cae.droidmaps2.persistance.DAOMockNotification;
import it.cae.droidmaps2.persistance.TaskRunner;

import java.lang.reflect.Type;
import java.util.List;

public class NotificationListController {

    private static String TAG = NotificationListController.class.getName();

    /**
     * Created once in the constructor; every getOnNotificationClickAction call returns this same
     * listener object.
     */
    private AdapterView.OnItemClickListener onNotificationClickAction;

    private static NotificationListController instance;

    /**
     * Public, so instances other than the one held by getSingleton can be created, each with its
     * own click listener.
     */
    public NotificationListController(){

        onNotificationClickAction = new OnNotificationClickAction();

    }

    public static synchronized NotificationListController getSingleton() {
        if (null == instance) {
            instance = new NotificationListController();
        }
        return NotificationListController.instance;
    }


    public AdapterView.OnItemClickListener getOnNotificationClickAction() {
        return onNotificationClickAction;
    }

    private class OnNotificationClickAction implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id){
            // The saved JSON is read and parsed again on each click instead of being kept in
            // memory; position indexes this parsed list, so it must match the adapter's order and
            // length.
            List<NotificationDTO> notificationList = getNotificationsListFromJson();
            // The current activity is cast without an instanceof check, unlike in
            // getNotificationsList.
            NotificationListActivity currentActivity =(NotificationListActivity) Application.getInstance().getCurrentActivity();
            currentActivity.openNotificationDetailsActivity(notificationList.get(position).getRequestID());
        }

        // -- Read list Notifications shared preferences --

        private List<NotificationDTO> getNotificationsListFromJson() {
            SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
            Gson gson = new Gson();
            String json = sh_Pref.getString(Costanti.NOTIFICATIONS_LIST, null);
            // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
            // NotificationDTO elements instead of generic maps.
            Type type = new TypeToken<List<NotificationDTO>>() {}.getType();
            return gson.fromJson(json, type);
        }
    }

    public void getNotificationsList(){
        if (Application.isDebugMode()) {
            getNotificationsListMock();
        }
        else {
            if (Application.getInstance().getCurrentActivity() instanceof NotificationListActivity) {
                final NotificationListActivity currentActivity = (NotificationListActivity) Application.getInstance().getCurrentActivity();
                final NotificationListFragment notificationListFragment = currentActivity.getNotificationListFragment();
                currentActivity.showProgressBar();

                // Instantiating a getNotificatioList
                final GetNotificationHistory getNotificatioList = new GetNotificationHistory(PersistentStorage.data.getCleanSentryUrl());

                // Setting getNotificatioList listener
                getNotificatioList.setIWSUpdateListener((result, isUpdating) -> {

                    // A null result shows the empty state and a toast with the request's last
                    // error or the generic message; the menu is not updated here, unlike on the
                    // details screen.
                    if (result == null) {
                        notificationListFragment.manageEmptyNotificationList();
                        showErrorMessage(getNotificatioList.getLastError(), currentActivity);
                    }

                    else {

                        NotificationAPIResponse notificationAPIResponse = (NotificationAPIResponse) result;
                        Log.d(TAG, "GetNotificationHistory Response: "+ notificationAPIResponse);


                        // Only status 200 with a non-null success payload can show a list; any
                        // other code, or a null payload, shows the empty state and an error toast.
                        if(notificationAPIResponse.getResponseCode() == 200){

                            if(notificationAPIResponse.getSuccessResponse()!=null){

                                // The success payload of this request is expected to be a list of
                                // NotificationDTO; the cast is unchecked.
                                List<NotificationDTO> notificationList = (List<NotificationDTO>) notificationAPIResponse.getSuccessResponse();
                                Log.d(TAG, "GetNotificationHistory successful! " + notificationList);
                                // An empty list shows the empty state with no toast and is not
                                // saved, so any list saved earlier stays in preferences for the
                                // click listener.
                                if(!notificationList.isEmpty()){
                                    saveNotificationList(notificationList);
                                    notificationListFragment.manageNotificationList(notificationList);
                                }else {
                                    notificationListFragment.manageEmptyNotificationList();
                                }


                            }
                            else{
                                Log.d(TAG, "GetNotificationHistory failed! NotificationList null");
                                notificationListFragment.manageEmptyNotificationList();
                                showErrorMessage(getNotificatioList.getLastError(), currentActivity);
                            }
                        }
                        else{
                            Log.d(TAG, "GetNotificationHistory failed! Error: " + notificationAPIResponse.getResponseCode());
                            notificationListFragment.manageEmptyNotificationList();
                            showErrorMessage(getNotificatioList.getLastError(), currentActivity);
                        }
                    }
                    // Runs after every branch, so the progress bar is hidden whatever the outcome.
                    currentActivity.hideProgressBar();
                });
                //Execute getNotificatioList
                TaskRunner tr = new TaskRunner();
                // Asynchronous: this method returns before the list or the empty state is shown.
                tr.executeAsync(getNotificatioList);
            }
            else{
                Log.e(TAG, "CurrentActivity != NotificationListActivity");
            }
        }
    }

    /**
     * Uses errorMsg only when it is non-null and non-empty; both null and "" fall back to the
     * generic_error string.
     */
    private void showErrorMessage(String errorMsg, NotificationListActivity currentActivity) {
        String toastMsg;
        if (errorMsg != null && !errorMsg.isEmpty()) {
            toastMsg = errorMsg;
        } else {
            toastMsg = currentActivity.getString(R.string.generic_error);
        }
        currentActivity.showToastMessage(toastMsg);
    }


    /**
     * Public, so it can be called directly, bypassing the debug-mode check in
     * getNotificationsList; it runs synchronously from progress bar to hiding it.
     */
    public void getNotificationsListMock(){

        if (Application.getInstance().getCurrentActivity() instanceof NotificationListActivity) {
            final NotificationListActivity currentActivity =(NotificationListActivity) Application.getInstance().getCurrentActivity();
            final NotificationListFragment notificationListFragment = currentActivity.getNotificationListFragment();
            currentActivity.showProgressBar();

            DAOMockNotification daoMockNotification = new DAOMockNotification();
            List<NotificationDTO> notificationList = daoMockNotification.getMockNotificationHistory();

            // A null list and an empty list both show the empty state, with no toast and nothing
            // saved.
            if(notificationList==null || notificationList.isEmpty()){
                notificationListFragment.manageEmptyNotificationList();
            }else{
                saveNotificationList(notificationList);
                notificationListFragment.manageNotificationList(notificationList);
            }
            currentActivity.hideProgressBar();
        }
        else{
            Log.e(TAG, "CurrentActivity != NotificationListActivity");
        }
    }

    // -- Save notification list in shared preferences --

    private void saveNotificationList(List<NotificationDTO> notificationList) {
        // Uses the same default preferences and key that getNotificationsListFromJson reads, so
        // the click listener sees the list saved here.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
        SharedPreferences.Editor prefsEditor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(notificationList);
        prefsEditor.putString(Costanti.NOTIFICATIONS_LIST, json);
        // commit writes synchronously on the calling thread and replaces any list saved earlier
        // under the same key; its boolean result is ignored.
        prefsEditor.commit();
    }

}
