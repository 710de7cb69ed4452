/*
 * Shows one notification's details, with the content placed by a fragment declared in the layout,
 * and reports to the server that the notification was read when the screen is opened outside the
 * list screen. The layout is inflated in onPostCreate, after which the toolbar is set up and the
 * read confirmation is checked using two extras from the launching intent. The fragment calls
 * manageMenuVisibility to disable the map-mode menu item when the notification has no usable
 * coordinates. It also calls showProgressBar and hideProgressBar, which block touches while work
 * runs. The map-mode dialog reads and changes the fragment's GoogleMap directly.
 */
package it.cae.droidmaps2.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import it.cae.droidmaps2.Costanti;
import it.cae.droidmaps2.PersistentStorage;
import it.cae.droidmaps2.R;
import it.cae.droidmaps2.fragment.NotificationDetailsFragment;
import it.cae.droidmaps2.json.notification.ConfirmNotificationReading;
import it.cae.droidmaps2.model.DTO.AreaDTO;
import it.cae.droidmaps2.model.DTO.CircleDTO;
import it.cae.droidmaps2.model.DTO.CoordinateDTO;
import it.cae.droidmaps2.model.DTO.NotificationAPIResponse;
import it.cae.droidmaps2.model.DTO.NotificationDTO;
import it.cae.droidmaps2.persistance.TaskRunner;

import java.util.ArrayList;
import java.util.List;

public class NotificationDetailsActivity extends AppCompatActivity {

    private ProgressBar progressBarNotificationDetails;
    private Toolbar notificationDetailsToolbar;
    /**
     * Read by onPrepareOptionsMenu to enable the map-mode item; it starts true and
     * manageMenuVisibility can only turn it off.
     */
    private boolean isMenuEnabled = true;

    private final String TAG = NotificationDetailsActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The layout is inflated here rather than in onCreate, so the views and the layout's
        // fragment exist only from this point; the lookups below and
        // getNotificationDetailsFragment depend on it.
        setContentView(R.layout.notification_details_activity);

        progressBarNotificationDetails = findViewById(R.id.notification_details_progress_bar);
        notificationDetailsToolbar = findViewById(R.id.notification_details_toolbar);

        initializeToolbar();
        verifySendNotificationReadingConfirmation();
    }

    private void initializeToolbar() {
        if(notificationDetailsToolbar != null) {
            setSupportActionBar(notificationDetailsToolbar);
            // With the up arrow shown, its click arrives as android.R.id.home and is handled in
            // onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        else
            Log.e(TAG, "notificationDetailsToolbar null");
    }

    /*
     This method checks if the flow of the user is standard (the user has pressed the notification item
     from the list). If the flow is not standard, the "confirmation of reading" is sent to the server.
     */
    private void verifySendNotificationReadingConfirmation() {
        // A missing extras bundle counts as non-standard, but then the ID lookup also yields null,
        // so nothing is sent.
        if(!isStandardNavigationFlow()) {
            String notificationRequestID = getNotificationRequestID();
            // Null, empty or whitespace-only IDs are skipped, so the request is only built with a
            // real ID.
            if(notificationRequestID != null && !notificationRequestID.trim().isEmpty()) {
                ConfirmNotificationReading confirmNotificationReading = new ConfirmNotificationReading(PersistentStorage.data.getCleanSentryUrl(), notificationRequestID);
                // The listener only logs: a null result means the call failed, otherwise any
                // response code other than 200 is logged as an error; the UI is not touched either
                // way.
                confirmNotificationReading.setIWSUpdateListener((updatable, error) ->
                {
                    if (updatable == null)
                        Log.e(TAG, "ConfirmNotificationReading failed! NotificationAPIResponse == null");
                    else
                    {
                        NotificationAPIResponse notificationAPIResponse = (NotificationAPIResponse) updatable;
                        Log.d(TAG, "ConfirmNotificationReading Response: " + notificationAPIResponse);
                        if(notificationAPIResponse.getResponseCode() == 200)
                            Log.i(TAG, "ConfirmNotificationReading successful!");
                        else
                            Log.e(TAG, "ConfirmNotificationReading failed! Error: " + notificationAPIResponse.getResponseCode());
                    }
                });
                // Runs the request through TaskRunner; the activity neither waits for nor uses the
                // result.
                new TaskRunner().executeAsync(confirmNotificationReading);

            }
        }
    }

    private boolean isStandardNavigationFlow(){
        boolean returnValue = false;
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // getBoolean returns false when the key is absent, so an intent without this extra is
            // treated as the non-standard flow and triggers the confirmation.
            returnValue = bundle.getBoolean(Costanti.IS_STANDARD_NOTIFICATION_FLOW);
            Log.d(TAG,"isStandardNotificationFlow: " + returnValue);
        }else
            Log.e(TAG, "bundle == null");
        return returnValue;
    }

    private String getNotificationRequestID(){
        String notificationRequestID = null;
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            notificationRequestID = bundle.getString(Costanti.NOTIFICATION_REQUEST_ID);
            Log.d(TAG,"notificationRequestID: " + notificationRequestID);
        }else
            Log.e(TAG, "bundle == null");
        return notificationRequestID;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_details_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every item, handled or not, is reported as consumed because the method always returns
        // true.
        switch (id){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_map_mode:
                showMapModeDialog();
                break;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if(menu != null){
            MenuItem mapModeMenuItem = menu.findItem(R.id.menu_map_mode);
            // Applied each time the menu is prepared, so the current value of isMenuEnabled
            // decides whether the map-mode item can be tapped.
            if(mapModeMenuItem != null)
                mapModeMenuItem.setEnabled(isMenuEnabled);
        }
        return true;
    }

    /**
     * Disables the map-mode item when there is nothing to place on a map: a null notification, a
     * null or empty area list, or areas whose circles and polygons yield no complete coordinate.
     */
    public void manageMenuVisibility(NotificationDTO notificationDTO){
        if(notificationDTO == null){
            isMenuEnabled = false;
        }else{
            if(notificationDTO.getArea() == null || notificationDTO.getArea().isEmpty()){
                isMenuEnabled = false;
            }else{
                List<LatLng> mapMarkers = getAllAreaDTOCoordinates(notificationDTO.getArea());
                if(mapMarkers.isEmpty())
                    isMenuEnabled = false;
            }
        }
    }

    /**
     * Flattens all areas into one point list: each circle contributes its center and each polygon
     * all its vertices, skipping any point whose latitude or longitude is null. For example, one
     * area with a circle center and a three-vertex polygon gives four points.
     */
    private List<LatLng> getAllAreaDTOCoordinates(List<AreaDTO> areaDTOList) {
        List<LatLng> coordinateList = new ArrayList<>();

        for(AreaDTO areaDTO : areaDTOList){
            CircleDTO circleDTO = areaDTO.getCircle();
            if( circleDTO != null && circleDTO.getCenter() != null &&
                    circleDTO.getCenter().getLatitude() != null && circleDTO.getCenter().getLongitude() != null)
                coordinateList.add(new LatLng(circleDTO.getCenter().getLatitude().doubleValue(), circleDTO.getCenter().getLongitude().doubleValue()));

            if(areaDTO.getPolygon() != null){
                List<CoordinateDTO> polygonCoordinatesList = areaDTO.getPolygon().getCoordinates();
                if(polygonCoordinatesList != null && !polygonCoordinatesList.isEmpty()) {
                    for(CoordinateDTO coordinateDTO: polygonCoordinatesList) {
                        if(coordinateDTO.getLatitude() != null && coordinateDTO.getLongitude() != null)
                            coordinateList.add(new LatLng(coordinateDTO.getLatitude().doubleValue(), coordinateDTO.getLongitude().doubleValue()));
                    }
                }
            }
        }
        return coordinateList;
    }

    public void showMapModeDialog(){
        GoogleMap googleMap = getNotificationDetailsFragment().getNotificationDetailsMap();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle(R.string.mmenu_title);
        // The checked row is the map's current type minus one, and the listener adds one back, so
        // list entry i stands for map type i+1; for example type 2 preselects row 1.
        builder.setSingleChoiceItems(R.array.mapMode, getNotificationDetailsFragment().getNotificationDetailsMap().getMapType()-1 , getAlertDialogListener(googleMap));
        AlertDialog mapModeDialog = builder.create();
        mapModeDialog.show();
    }

    private DialogInterface.OnClickListener getAlertDialogListener(GoogleMap googleMap){
        return new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                // Applies the choice at once and closes the dialog, so there is no separate
                // confirm button.
                googleMap.setMapType(which+1);
                dialog.dismiss();
            }
        };
    }

    public void showToastMessage(String message){
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showProgressBar(){
        // Tints the spinner with the accent color each time it is shown.
        progressBarNotificationDetails.getIndeterminateDrawable().setColorFilter(NotificationDetailsActivity.this.getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_IN);
        progressBarNotificationDetails.setVisibility(View.VISIBLE);
        // Makes the whole window ignore touches until hideProgressBar clears the flag, so every
        // show must be paired with a hide.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void hideProgressBar(){
        progressBarNotificationDetails.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public NotificationDetailsFragment getNotificationDetailsFragment(){
        // Works only after onPostCreate has set the content view, since the fragment comes from
        // that layout.
        return (NotificationDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.notification_details_fragment);
    }
}
