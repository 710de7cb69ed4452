package it.cae.droidmaps2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class MapmodeDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	MapsFragment maps;
	
	public void setMaps(MapsFragment mapsFragment) {
		this.maps = mapsFragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		// A dialog the framework recreates with its activity has no setMaps: it checks the stored
		// map mode, which the new map starts with, and finds the map when clicked.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

            builder.setTitle(R.string.mmenu_title);

            // GoogleMap map types start at 1 while list indexes start at 0, hence -1 here and +1
            // in onClick. The entries of R.array.mapMode must follow the map type order.
            builder.setSingleChoiceItems(R.array.mapMode, (this.maps != null ? this.maps.getMap().getMapType() : PersistentStorage.data.getMapMode()) - 1, this);

            return builder.create();
	}

	public void onClick(DialogInterface dialog, int which) {
		if(this.maps == null)
			this.maps = ((MainActivity) getActivity()).getMapsFragment();
		this.maps.getMap().setMapType(which + 1);
		dialog.dismiss();
	}

}
