/*
 * Holds the views of one element card and passes taps to a listener. newInstance looks up nine
 * child views by id in the inflated card, and RecyclerAdapter fills them through the setters on
 * each bind; the sensor number is kept beside them for later lookup. Clicks and long clicks are
 * ignored while the listening fragment reports a refresh in progress; a click reports the card's
 * adapter position, and a long click opens the view's context menu.
 */
package it.cae.droidmaps2;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Receives the tapped view, its adapter position and this holder.
     */
    public interface IViewHolderClick {
        void onCardClick(View view, int i, RecyclerItemViewHolder holder);
    }

    private String mSensNum;
    private final TextView mStationName;
    private final TextView mElementName;
    private final TextView mValue;
    private final TextView mIncr;
    private final TextView mUm;
    private final TextView mDateLastRead;
    private final ImageView mImageState;
    private final ImageView mImageIncrement;
    private final ImageView mImageValueState;

    /**
     * setIncr, onClick and onLongClick cast this to RecyclerViewFragment, so the listener must be
     * one or null.
     */
    protected IViewHolderClick mListener;

    public RecyclerItemViewHolder(View itemView, IViewHolderClick listener, TextView station, TextView element, TextView value, TextView incr, TextView um, TextView date, ImageView state, ImageView increment, ImageView value_state) {
        super(itemView);
        // The holder listens on the whole card for both kinds of click.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        mListener = listener;
        mStationName = station;
        mElementName = element;
        mValue = value;
        mIncr = incr;
        mUm = um;
        mDateLastRead = date;
        mImageState = state;
        mImageIncrement = increment;
        mImageValueState = value_state;
    }

    public static RecyclerItemViewHolder newInstance(View parent, IViewHolderClick listener) {

        TextView station = parent.findViewById(R.id.stationNameTextView);
        TextView element = parent.findViewById(R.id.elementNameTextView);
        TextView value = parent.findViewById(R.id.value);
        TextView incr = parent.findViewById(R.id.increment);
        TextView um = parent.findViewById(R.id.um);
        TextView date = parent.findViewById(R.id.dateLastRead);
        ImageView state = parent.findViewById(R.id.imageState);
        ImageView increment = parent.findViewById(R.id.imageIncrement);
        ImageView value_state = parent.findViewById(R.id.imageValue);

        return new RecyclerItemViewHolder(parent, listener, station, element, value, incr, um, date, state, increment, value_state);

    }

    public void setStationName(CharSequence text) {
        mStationName.setText(text);
    }

    public void setElementName(CharSequence text) {
        mElementName.setText(text);
    }

    public void setValue(CharSequence text) {
        mValue.setText(text);
    }

    public void setIncr(CharSequence text) {
        try {
            mIncr.setText(text);

            // long increments leave no room for the date in portrait
            if (text.length() > 7) {
                RecyclerViewFragment rv = (RecyclerViewFragment) mListener;
                if (rv != null && rv.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mDateLastRead.setText("...");
                }
            }
        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    public void setUm(CharSequence text) {
        mUm.setText(text);
    }

    public void setDateLastRead(CharSequence text) {
        mDateLastRead.setText(text);
    }

    public void setSensNum(String sensNum) {
        mSensNum = sensNum;
    }

    public void setImageState(Bitmap bitmap) {
        mImageState.setImageBitmap(bitmap);
    }

    public void setImageIncrement(Bitmap bitmap) {
        mImageIncrement.setImageBitmap(bitmap);
    }

    public void setImageValueState(Bitmap bitmap) {
        mImageValueState.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {

        RecyclerViewFragment rv = (RecyclerViewFragment) mListener;
        // Taps during a refresh are dropped.
        if (rv == null || !rv.isRefreshInProgress()) {
            if (mListener != null) {
                // getBindingAdapterPosition can be RecyclerView.NO_POSITION if the holder is no
                // longer bound.
                mListener.onCardClick(v, getBindingAdapterPosition(), this);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        RecyclerViewFragment rv = (RecyclerViewFragment) mListener;
        if (rv != null && !rv.isRefreshInProgress()) {
            v.showContextMenu();
        }
        // Returning true consumes the long press even when it was ignored, so no click follows it.
        return true;

    }

    public String getSensNum() {
        return mSensNum;
    }
}
