/*
 * Shows the about screen: it fills in the app's version name, loads the bundled Apache license
 * text into a view that a tap on its link opens and closes, and hides the disclaimer for users who
 * aren't on the demo configuration. onCreate does all of the setup, and onOptionsItemSelected
 * makes the toolbar's up arrow act as back.
 */
package it.cae.droidmaps2;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutActivity extends AppCompatActivity
{
	/**
	 * Starts true and is only ever cleared, by a touch-down in onTouchEvent.
	 */
	protected boolean _active = true;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		// Everything runs in one try, so an early failure stops all later steps and only prints to
		// stderr; for example, getPackageInfo throws when the package can't be found.
		try
		{
			setContentView(R.layout.about);

			Toolbar toolbar = findViewById(R.id.toolbar);
			if(toolbar != null)
			{
				setSupportActionBar(toolbar);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}

			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));

            TextView textVersion = findViewById(R.id.textViewVersionName);
            TextView discTitle = findViewById(R.id.textViewDisclaimerTitle);
            TextView disclaimer = findViewById(R.id.textViewDisclaimer);

            TextView apacheLicenseLink = findViewById(R.id.apache_lic_id);
            TextView apacheLicenseText = findViewById(R.id.apache_lic_text);

            textVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);

			// Toggles the license text, with a collapsed/expanded marker in the link
			apacheLicenseLink.setOnClickListener(view -> {
				if (apacheLicenseText.getVisibility() == View.VISIBLE){
					// The string resource is a format pattern whose placeholder receives the
					// marker character, so the link text and the marker change together.
					apacheLicenseLink.setText(String.format(getResources().getString(R.string.apache_license_link), "\u25B7"));
					apacheLicenseText.setVisibility(View.GONE);
				}else{
					apacheLicenseLink.setText(String.format(getResources().getString(R.string.apache_license_link), "\u25BD"));
					apacheLicenseText.setVisibility(View.VISIBLE);
				}
			});

			// Starts collapsed, matching the listener's first branch, so the first tap expands the
			// text.
			apacheLicenseLink.setText(String.format(getResources().getString(R.string.apache_license_link), "\u25B7"));
			apacheLicenseText.setVisibility(View.GONE);
			try {
				InputStream input = getAssets().open("LICENSE-2.0.txt");
				BufferedReader reader = new BufferedReader(new InputStreamReader(input));
				String line;
				// readLine strips line endings, so each one is added back to keep the license's
				// layout.
				while ((line = reader.readLine()) != null) {
					apacheLicenseText.append(line);
					apacheLicenseText.append("\n");
				}
				reader.close();
			} catch (Exception ex) { System.err.println(ex.toString()); }

            // Only demo users see the disclaimer; for everyone else both its title and its body
            // are set to GONE.
            if(PersistentStorage.data.userIsNotDemo())
            {
                discTitle.setVisibility(View.GONE);
                disclaimer.setVisibility(View.GONE);
            }
		}
	    catch(Exception ex){ System.err.println(ex.toString()); }
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        	_active = false;
        
        // Returning true consumes every touch event that reaches the activity.
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = false;

		try
		{
			// android.R.id.home is the up arrow enabled in onCreate.
			if(item.getItemId() == android.R.id.home)
			{
				onBackPressed();
				ret = true;
			}
			else
				ret = super.onOptionsItemSelected(item);
		}
		catch(Exception ex)
		{
			System.err.println(ex.toString());
		}

		return ret;
	}
}
