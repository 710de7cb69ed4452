// Stand-in for MaterialScrollBar (not served by any registry here): shows the row's text from an ICustomAdapter.
// Written from its callers.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public class CustomIndicator extends Indicator
{
    public CustomIndicator(Context context)
    {
        super(context);
    }

    @Override
    String textFor(RecyclerView.Adapter<?> adapter, int position)
    {
        return ((ICustomAdapter) adapter).getCustomStringForElement(position);
    }
}
