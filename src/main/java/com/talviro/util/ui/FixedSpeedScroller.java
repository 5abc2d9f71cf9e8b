package com.talviro.util.ui;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller whose page scrolls all take the same time, however far the pager has to travel.
 */
public class FixedSpeedScroller extends Scroller
{
    private static final int DURATION = 600;

    public FixedSpeedScroller(Context context)
    {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration)
    {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
