/*
 * Extends the support ViewPager so paging can be switched off and so a PhotoView child can pan to
 * its edge before the pager turns the page. The enabled flag is true after either constructor and
 * is changed only by setPagingEnabled. It gates both touch handlers: when it is false, the pager
 * neither intercepts nor consumes touches, so events stay with its children.
 */
package com.talviro.ui.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talviro.logging.Logger;
import com.talviro.logging.LoggerFactory;

import uk.co.senab.photoview.PhotoView;

public class ExtendedViewPager extends ViewPager
{
    private final String TAG = ExtendedViewPager.class.getSimpleName();
    private static final Logger LOG = LoggerFactory.getLogger(ExtendedViewPager.class);
    /**
     * Read on every touch event; while false, swipes never change the page.
     */
    private boolean enabled;

    public ExtendedViewPager(final Context context)
    {
        super(context);
        this.enabled=true;
    }

    public ExtendedViewPager(final Context context,final AttributeSet attrs)
    {
        super(context,attrs);
        this.enabled=true;
    }

    @Override
    protected boolean canScroll(final View v,final boolean checkV,final int dx,final int x,final int y)
    {
        // A PhotoView reports whether it can still pan against the finger's motion dx, so the pager
        // only pages once the image has reached its edge.
        if (v instanceof PhotoView)
            return ((PhotoView)v).canScrollHorizontally(-dx);
        else
            return super.canScroll(v,checkV,dx,x,y);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        if (this.enabled)
            return super.onTouchEvent(event);

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event)
    {
        try
        {
            // The && short-circuits, so the superclass never sees the event while paging is
            // disabled. Any exception it throws is logged and treated as not intercepting, which
            // leaves the touch with the child.
            return this.enabled && super.onInterceptTouchEvent(event);
        }
        catch (final Exception e)
        {
            LOG.error("Invalid touch area in ExtendedView Pager",e.getMessage());
            return false;
        }
    }

    public void setPagingEnabled(final boolean enabled)
    {
        this.enabled=enabled;
    }
}
