/*
 * Offers a menu of actions for a map station marker, which is passed in through setMarker. The
 * index picked from R.array.pmenu decides the action. 0 switches to the list tab and scrolls to
 * the station; 1 opens Street View at the marker's coordinates; 2 opens directions with the marker
 * as destination. Call setMarker before showing the dialog; without a marker onCreateDialog
 * returns null.
 */
package it.cae.droidmaps2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class MarkerDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	StationItem mStationItem;

	public void setMarker(StationItem item) {
		this.mStationItem = item;
	}
	
	/**
	 * The station name is the first line of the marker title, e.g. "A\nB" gives "A"; a title
	 * without a newline is returned whole.
	 */
	private String extractStatName(String title) {
		String stationName = title;
		if(title.contains("\n")) {
			try {
				stationName = title.split("\n")[0];
			}
			catch(Exception e) {
				System.err.println(e.toString());
				stationName = "";
			}
		}
		return stationName;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		if(this.mStationItem != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

            builder.setTitle(R.string.pmenu_title);

            builder.setItems(R.array.pmenu, this);

            return builder.create();
		}
		return null;
	}

	public void onClick(DialogInterface dialog, int which) {
		switch(which) {
			case 0:
				try {
					if(this.mStationItem != null) {

						final AppCompatActivity activity = (AppCompatActivity) getActivity();
						final Fragment fragment = ((MainActivity)activity).getRecyclerViewFragment();
						if(fragment instanceof RecyclerViewFragment) {
							// Runs 100 ms later on the current thread's looper, after this click
							// handler has returned. The outer try has finished by then, so the
							// delayed code catches its own exceptions.
							new Handler().postDelayed(() -> {
                                try {
                                    ((MainActivity) activity).getViewPager().setCurrentItem(MainActivity.RECYCLER_TAB_INDEX);

                                    RecyclerViewFragment rf = (RecyclerViewFragment) fragment;
                                    rf.goTo(extractStatName(this.mStationItem.getTitle()));
                                }
                                catch(Exception e) {
                                    System.err.println(e.toString());
                                }
                            }, 100);
						}
					}
				}
				catch(Exception e) {
					System.err.println(e.toString());
				}
				break;
			case 1:
				try {
					if(this.mStationItem != null) {
						DecimalFormatSymbols dfs = new DecimalFormatSymbols();
						DecimalFormat df =new DecimalFormat("#0.000000");
						// Six decimals with the locale separator swapped for '.', because the URI
						// needs a dot; e.g. 45.1234567 becomes "45.123457".
						String lat = df.format(this.mStationItem.getPosition().latitude).replace(dfs.getDecimalSeparator(), '.');
						String lon = df.format(this.mStationItem.getPosition().longitude).replace(dfs.getDecimalSeparator(), '.');
						Intent intentSV = new Intent("android.intent.action.VIEW", Uri.parse("google.streetview:cbll=" + lat + "," + lon + "&cbp=1,0,,0,-5.27&mz=21"));
						// If no app handles the URI, startActivity throws and the catch below only
						// logs it.
						startActivity(intentSV);
					}
				}
				catch(Exception e) {
					System.err.println(e.toString());
				}
				break;
			case 2:
				try {
					if(this.mStationItem != null) {
						DecimalFormatSymbols dfs = new DecimalFormatSymbols();
						DecimalFormat df =new DecimalFormat("#0.000000");
						String lat = df.format(this.mStationItem.getPosition().latitude).replace(dfs.getDecimalSeparator(), '.');
						String lon = df.format(this.mStationItem.getPosition().longitude).replace(dfs.getDecimalSeparator(), '.');
						// daddr sets the destination of the directions request.
						Intent intentNav = new Intent("android.intent.action.VIEW", Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + lon));
						startActivity(intentNav);
					}
				}
				catch(Exception e) {
					System.err.println(e.toString());
				}
				break;
		}
	}
}
