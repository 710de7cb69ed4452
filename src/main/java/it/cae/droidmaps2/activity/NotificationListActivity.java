/*
 * Hosts the notification list fragment declared in its layout and gives it a toast, a
 * touch-blocking progress bar and navigation to the details screen. Opening details always marks
 * the flow as standard, so the details screen does not send a read confirmation for notifications
 * picked from this list.
 */
package it.cae.droidmaps2.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.cae.droidmaps2.Costanti;
import it.cae.droidmaps2.R;
import it.cae.droidmaps2.fragment.NotificationListFragment;

public class NotificationListActivity extends AppCompatActivity {

    private ProgressBar progressBarNotificationList;
    private Toolbar notificationListToolbar;

    private final String TAG = NotificationListActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated in onCreate, so the views can be looked up immediately after.
        setContentView(R.layout.notification_list_activity);

        progressBarNotificationList = findViewById(R.id.notification_list_progress_bar);
        notificationListToolbar = findViewById(R.id.notification_list_toolbar);

        initializeToolbar();
    }

    private void initializeToolbar() {
        if(notificationListToolbar != null) {
            setSupportActionBar(notificationListToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        else
            Log.e(TAG, "notificationListToolbar null");
    }

    public void showToastMessage(String message){
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showProgressBar(){
        progressBarNotificationList.getIndeterminateDrawable().setColorFilter(NotificationListActivity.this.getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_IN);
        progressBarNotificationList.setVisibility(View.VISIBLE);
        // Blocks all touches on the window until hideProgressBar clears the flag, so calls must be
        // paired.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void hideProgressBar(){
        progressBarNotificationList.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void openNotificationDetailsActivity(String notificationRequestID) {
        Intent notificationDetailsIntent = new Intent(NotificationListActivity.this, NotificationDetailsActivity.class);
        // Marking the flow as standard makes NotificationDetailsActivity skip the read
        // confirmation it sends when opened any other way.
        notificationDetailsIntent.putExtra(Costanti.IS_STANDARD_NOTIFICATION_FLOW, true);
        notificationDetailsIntent.putExtra(Costanti.NOTIFICATION_REQUEST_ID, notificationRequestID);
        startActivity(notificationDetailsIntent);
    }

    public NotificationListFragment getNotificationListFragment(){
        // Returns the fragment declared in this activity's layout, found by its ID.
        return (NotificationListFragment) getSupportFragmentManager().findFragmentById(R.id.notification_list_fragment);
    }
}
