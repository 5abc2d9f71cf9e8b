package com.talviro.util.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Hands each page that the pager lays out to onTransform, with its position relative to the
 * centre: 0 is the current page, -1 the one to its left, 1 the one to its right.
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer
{
    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View page, float position)
    {
        onTransform(page, position);
    }
}
