/*
 * Shows a single-choice list of sort orders, taken from an array resource, and hands the tapped
 * index to the host activity through OnDialogSelectorListener. newInstance keeps the resource id,
 * the preselected index and the callback in static fields read later by onCreateDialog and
 * onClick, so it must run before the dialog is shown. onAttach rebinds the callback to the
 * attaching context and casts it without a check.
 */
package it.cae.droidmaps2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ChooseSortDialogFragment extends DialogFragment implements
        DialogInterface.OnClickListener {
    private static int mResourceArray;
    private static int mSelectedIndex;
    private static OnDialogSelectorListener mDialogSelectorCallback;

    public static ChooseSortDialogFragment newInstance(int itemsList,
                                                       int selectedIndex, Activity activity) {
        ChooseSortDialogFragment frag = new ChooseSortDialogFragment();
        mResourceArray = itemsList;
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
        void onSelectedOrder(int index);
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
        builder.setTitle(R.string.choose_sort);
        // mResourceArray is a resource id, not a list, so the builder loads the labels itself.
        builder.setSingleChoiceItems(mResourceArray, mSelectedIndex, this);
        final AlertDialog dialog = builder.create();
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int position) {
        // The assignment stores the tapped position first, so the next dialog built from the
        // static state opens with it checked.
        mDialogSelectorCallback.onSelectedOrder(mSelectedIndex = position);
        dialog.dismiss();
    }
}
