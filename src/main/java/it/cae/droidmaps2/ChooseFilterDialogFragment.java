/*
 * Shows a single-choice list of filter labels and hands the tapped index to the host activity
 * through OnDialogSelectorListener. newInstance puts the items, the preselected index and the
 * callback in static fields, which onCreateDialog and onClick then read, so newInstance must run
 * before the dialog is shown and every instance shares the latest values. onAttach casts the
 * context directly, so the host must implement the interface.
 */
package it.cae.droidmaps2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ChooseFilterDialogFragment extends DialogFragment implements
        DialogInterface.OnClickListener {
    /**
     * Static, so these survive only while the process lives and are overwritten by each
     * newInstance call.
     */
    private static CharSequence[] mItems;
    private static int mSelectedIndex;
    private static OnDialogSelectorListener mDialogSelectorCallback;

    public static ChooseFilterDialogFragment newInstance(
            CharSequence[] itemsList, int selectedIndex, Activity activity) {
        ChooseFilterDialogFragment frag = new ChooseFilterDialogFragment();
        mItems = itemsList;
        mSelectedIndex = selectedIndex;
        try {
            mDialogSelectorCallback = (OnDialogSelectorListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnDialogSelectorListener");
        }
        return frag;
    }

    public interface OnDialogSelectorListener {
        void onSelectedFilter(int index);
    }

    /**
     * A dialog the framework recreates, with its activity, answers the new activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mDialogSelectorCallback = (OnDialogSelectorListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        builder.setTitle(R.string.choose_filter);
        // With no items, or none left after the process was restarted, the title is swapped and
        // no list is shown, so onClick never fires.
        if (mItems == null || (mItems.length)==0){
            builder.setTitle(R.string.no_filter_available);
        }else {
            // mSelectedIndex is the checked row on opening; a value outside the list leaves no row
            // checked.
            builder.setSingleChoiceItems(mItems, mSelectedIndex, this);
        }
        final AlertDialog dialog = builder.create();
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int position) {
        // position indexes mItems; mSelectedIndex is not updated here.
        mDialogSelectorCallback.onSelectedFilter(position);
        dialog.dismiss();
    }
}
