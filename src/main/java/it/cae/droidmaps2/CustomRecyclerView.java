/*
 * Extends RecyclerView so a long-press context menu receives the adapter position and item id of
 * the pressed child. showContextMenuForChild stores them in a RecyclerViewContextMenuInfo, and
 * getContextMenuInfo returns that object to the menu callbacks.
 */
package it.cae.droidmaps2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView {

    private RecyclerViewContextMenuInfo mContextMenuInfo;

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return mContextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View view) {
        // A view not laid out as a child gives a negative position; then no menu is shown and
        // false is returned.
        int position = getChildLayoutPosition(view);
        if (position >= 0) {
            try {
                long id = getAdapter().getItemId(position);
                // Set before calling super, because the framework asks getContextMenuInfo while
                // building the menu.
                this.mContextMenuInfo = new RecyclerViewContextMenuInfo(position, id);
                return super.showContextMenuForChild(view);
            } catch (Exception e) {
                // Any failure, such as a null adapter, is logged and falls through to return
                // false.
                System.err.println(e.toString());
            }
        }
        return false;
    }

    public static class RecyclerViewContextMenuInfo implements ContextMenu.ContextMenuInfo {

        public RecyclerViewContextMenuInfo(int position, long id) {
            this.position = position;
            this.id = id;
        }
        final public int position;
        final public long id;
    }
}
