// Stand-in for MaterialScrollBar (not served by any registry here): the bubble beside the scroll bar that names
// the row under the handle while it is dragged. Written from its callers.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Indicator extends TextView
{
    protected Indicator(Context context)
    {
        super(context);
        setBackgroundColor(0xFF616161);
        setTextColor(Color.WHITE);
        setTextSize(18);
        setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setVisibility(GONE);
    }

    /** The name of the row at that position, from the adapter. */
    abstract String textFor(RecyclerView.Adapter<?> adapter, int position);
}
