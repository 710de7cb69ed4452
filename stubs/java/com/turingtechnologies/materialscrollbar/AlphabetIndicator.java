// Stand-in for MaterialScrollBar (not served by any registry here): shows the row's character from an
// INameableAdapter. Written from its callers.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public class AlphabetIndicator extends Indicator
{
    public AlphabetIndicator(Context context)
    {
        super(context);
    }

    @Override
    String textFor(RecyclerView.Adapter<?> adapter, int position)
    {
        return String.valueOf(((INameableAdapter) adapter).getCharacterForElement(position));
    }
}
