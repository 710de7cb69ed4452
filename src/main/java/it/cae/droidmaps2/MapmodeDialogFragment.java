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
		// setMaps must be called before the dialog is shown.
		if(this.maps != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

            builder.setTitle(R.string.mmenu_title);

            // GoogleMap map types start at 1 while list indexes start at 0, hence -1 here and +1
            // in onClick. The entries of R.array.mapMode must follow the map type order.
            builder.setSingleChoiceItems(R.array.mapMode, this.maps.getMap().getMapType() - 1, this);

            return builder.create();
        }
		return null;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.maps.getMap().setMapType(which + 1);
		dialog.dismiss();
	}

}
