/*
 * Loads the details of one notification, identified by a request ID, and shows them on the
 * notification details screen. In debug mode it reads them at once from DAOMockNotification.
 * Otherwise it builds a GetNotificationDetails request, attaches a listener and hands the request
 * to TaskRunner, and the listener later updates the activity's menu and fragment. Both paths act
 * only when the current activity is a NotificationDetailsActivity; they show the progress bar
 * before the work, hide it afterwards, and on failure clear the menu and fragment and show a
 * toast. One lazily created instance is shared through getSingleton.
 */
package it.cae.droidmaps2.controller;

import android.util.Log;
import android.widget.Toast;

import it.cae.droidmaps2.Application;
import it.cae.droidmaps2.PersistentStorage;
import it.cae.droidmaps2.R;
import it.cae.droidmaps2.activity.NotificationDetailsActivity;
import it.cae.droidmaps2.fragment.NotificationDetailsFragment;
import it.cae.droidmaps2.json.notification.GetNotificationDetails;
import it.cae.droidmaps2.model.DTO.NotificationAPIResponse;
import it.cae.droidmaps2.model.DTO.NotificationDTO;
import it.cae.droidmaps2.persistance.DAOMockNotification;
import it.cae.droidmaps2.persistance.TaskRunner;

public class NotificationDetailsController {

    private static String TAG = NotificationDetailsController.class.getName();

    private static NotificationDetailsController instance;

    /**
     * Synchronized so that concurrent first calls still create only one shared instance; the
     * implicit public constructor lets other code create separate instances.
     */
    public static synchronized NotificationDetailsController getSingleton() {
        if (null == instance) {
            instance = new NotificationDetailsController();
        }
        return NotificationDetailsController.instance;
    }

    /*
    Retrieves from server information about notification with requestID
     */
    public void getNotificationDetails(String requestID){
        if (Application.isDebugMode()) {
            getNotificationDetailsMock(requestID);
        }
        else {
            // The activity and its fragment are read once, when the call is made, and captured by
            // the listener, so the callback updates that same activity even if another one has
            // become current in the meantime.
            if(Application.getInstance().getCurrentActivity() instanceof NotificationDetailsActivity){
                final NotificationDetailsActivity currentActivity = (NotificationDetailsActivity) Application.getInstance().getCurrentActivity();
                final NotificationDetailsFragment notificationDetailsFragment = currentActivity.getNotificationDetailsFragment();
                currentActivity.showProgressBar();

                // Instantiating a getNotificationDetails
                final GetNotificationDetails getNotificationDetails = new GetNotificationDetails(PersistentStorage.data.getCleanSentryUrl(), requestID);

                // Setting getNotificationDetails listener
                getNotificationDetails.setIWSUpdateListener((result, isUpdating) -> {

                    // A null result is treated as a failure; the toast text comes from the
                    // request's getLastError, or the generic message when that is missing.
                    if (result == null) {
                        Log.d(TAG, "GetNotificationDetails notificationAPIResponse == null");
                        currentActivity.manageMenuVisibility(null);
                        notificationDetailsFragment.manageNotificationDetailsEmpty();
                        showErrorMessage(getNotificationDetails.getLastError(), currentActivity);
                    }
                    else {

                        NotificationAPIResponse notificationAPIResponse = (NotificationAPIResponse) result;
                        Log.d(TAG, "GetNotificationDetails Response: "+ notificationAPIResponse);

                        // Only status 200 with a non-null success payload shows details; a 200
                        // with a null payload and any other code, for example 404, take the same
                        // failure steps as a null result.
                        if(notificationAPIResponse.getResponseCode() == 200){

                            if(notificationAPIResponse.getSuccessResponse()!=null){

                                // The success payload of this request is expected to be a single
                                // NotificationDTO.
                                NotificationDTO notificationDetails = (NotificationDTO) notificationAPIResponse.getSuccessResponse();
                                Log.d(TAG, "GetNotificationDetails successful! " + notificationDetails);
                                currentActivity.manageMenuVisibility(notificationDetails);
                                notificationDetailsFragment.initializeNotificationDetails(notificationDetails);
                            }
                            else {
                                Log.d(TAG, "GetNotificationDetails failed! NotificationDTO == null");
                                currentActivity.manageMenuVisibility(null);
                                notificationDetailsFragment.manageNotificationDetailsEmpty();
                                showErrorMessage(getNotificationDetails.getLastError(), currentActivity);
                            }
                        }
                        else {

                            Log.d(TAG, "GetNotificationDetails failed! Error: " + notificationAPIResponse.getResponseCode());
                            currentActivity.manageMenuVisibility(null);
                            notificationDetailsFragment.manageNotificationDetailsEmpty();
                            showErrorMessage(getNotificationDetails.getLastError(), currentActivity);
                        }
                    }
                    // Runs after every branch, so the progress bar shown before the request is
                    // always hidden once the listener runs.
                    currentActivity.hideProgressBar();
                });
                //Execute getNotificationDetails
                TaskRunner tr = new TaskRunner();
                // The request runs asynchronously, so this method returns before the listener
                // fills in the details.
                tr.executeAsync(getNotificationDetails);
            }
            else{
                // Nothing is shown to the user here, and the progress bar is never touched.
                Log.e(TAG, "CurrentActivity != NotificationDetailsActivity");
            }
        }
    }

    /**
     * Uses errorMsg only when it is non-null and non-empty; both null and "" fall back to the
     * generic_error string.
     */
    private void showErrorMessage(String
                                          errorMsg, NotificationDetailsActivity currentActivity) {
        String toastMsg;
        if (errorMsg != null && !errorMsg.isEmpty()) {
            toastMsg = errorMsg;
        } else {
            toastMsg = currentActivity.getString(R.string.generic_error);
        }
        currentActivity.showToastMessage(toastMsg);
    }

    /**
     * Synchronous path with no request: the lookup, the screen update and hiding the progress bar
     * all happen within this call.
     */
    private void getNotificationDetailsMock(String requestID){

        if (Application.getInstance().getCurrentActivity() instanceof NotificationDetailsActivity) {
            final NotificationDetailsActivity currentActivity = (NotificationDetailsActivity) Application.getInstance().getCurrentActivity();
            final NotificationDetailsFragment notificationDetailsFragment = currentActivity.getNotificationDetailsFragment();
            currentActivity.showProgressBar();

            // notificationDetails
            DAOMockNotification daoMockNotification = new DAOMockNotification();
            NotificationDTO notificationDTO = daoMockNotification.getNotificationByRequestId(requestID);

            if (notificationDTO == null) {
                Log.d(TAG, "GetNotificationDetails notificationDTO == null");
                // Shows the generic message with Toast directly instead of going through
                // showErrorMessage, since there is no request error to report.
                Toast.makeText(currentActivity, currentActivity.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                currentActivity.manageMenuVisibility(null);
                notificationDetailsFragment.manageNotificationDetailsEmpty();
            } else {
                Log.d(TAG, "notificationDTO: " + notificationDTO);
                currentActivity.manageMenuVisibility(notificationDTO);
                notificationDetailsFragment.initializeNotificationDetails(notificationDTO);
            }

            currentActivity.hideProgressBar();
        }
        else{
            Log.e(TAG, "CurrentActivity != NotificationDetailsActivity");
        }
    }

}
