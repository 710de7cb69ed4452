// Stand-in for MaterialScrollBar (not served by any registry here): a scroll bar beside a RecyclerView, the
// first one among its siblings: its handle follows the list, dragging it scrolls the list, and the
// indicator shows the dragged-to row's name. Written from its callers.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class TouchScrollBar extends View
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int handleColor = Color.GRAY;
    private RecyclerView recyclerView;
    private Indicator indicator;
    private boolean indicatorSpace;
    private boolean dragging;

    private final RecyclerView.OnScrollListener follow = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(@NonNull RecyclerView view, int dx, int dy)
        {
            invalidate();
        }
    };

    /**
     * This stub passes attrs only to View and reads none of the library's msb_ layout attributes,
     * such as msb_recyclerView or msb_lightOnTouch; instead, onAttachedToWindow picks the first
     * RecyclerView among its siblings.
     */
    public TouchScrollBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TouchScrollBar setHandleColor(int color)
    {
        handleColor = color;
        invalidate();
        return this;
    }

    /** addSpace leaves a gap between the bar and the indicator. */
    public TouchScrollBar setIndicator(Indicator indicator, boolean addSpace)
    {
        removeIndicator();
        this.indicator = indicator;
        indicatorSpace = addSpace;
        if (getParent() != null)
            ((ViewGroup) getParent()).addView(indicator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void removeIndicator()
    {
        if (indicator != null && indicator.getParent() != null)
            ((ViewGroup) indicator.getParent()).removeView(indicator);
        indicator = null;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount() && recyclerView == null; i++)
            if (parent.getChildAt(i) instanceof RecyclerView)
                recyclerView = (RecyclerView) parent.getChildAt(i);
        if (recyclerView != null)
            recyclerView.addOnScrollListener(follow);
        if (indicator != null && indicator.getParent() == null)
            setIndicator(indicator, indicatorSpace);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        if (recyclerView != null)
            recyclerView.removeOnScrollListener(follow);
        recyclerView = null;
        super.onDetachedFromWindow();
    }

    private float dp(float value)
    {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(resolveSize((int) dp(12), widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    private float handleHeight()
    {
        return Math.min(dp(48), getHeight());
    }

    /** The handle's top, from how far the list is scrolled. */
    private float handleTop()
    {
        if (recyclerView == null)
            return 0;
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        float fraction = range > 0 ? (float) recyclerView.computeVerticalScrollOffset() / range : 0;
        return fraction * (getHeight() - handleHeight());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        paint.setColor(isEnabled() ? handleColor : Color.LTGRAY);
        float top = handleTop();
        canvas.drawRect(0, top, getWidth(), top + handleHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled() || recyclerView == null || recyclerView.getAdapter() == null)
            return false;
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                scrollTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (indicator != null)
                    indicator.setVisibility(GONE);
                return true;
        }
        return false;
    }

    public boolean isDragging()
    {
        return dragging;
    }

    /** Scrolls the list to the row at that height and names it in the indicator. */
    private void scrollTo(float y)
    {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int count = adapter.getItemCount();
        if (count == 0)
            return;
        float fraction = Math.max(0, Math.min(1, y / getHeight()));
        int position = Math.min(count - 1, (int) (fraction * count));
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager)
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        else
            recyclerView.scrollToPosition(position);
        invalidate();
        if (indicator != null)
        {
            indicator.setText(indicator.textFor(adapter, position));
            indicator.setVisibility(VISIBLE);
            indicator.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            indicator.setX(getX() - indicator.getMeasuredWidth() - (indicatorSpace ? dp(8) : 0));
            indicator.setY(getY() + Math.max(0, Math.min(getHeight() - indicator.getMeasuredHeight(), y - indicator.getMeasuredHeight() / 2f)));
        }
    }
}
