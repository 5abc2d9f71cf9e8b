package com.talviro.client.comic.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.talviro.archie.android.R;

/**
 * The page picker: a number field holding the current page, counted from 1. Until OK is pressed
 * with a page of this comic, the pick counts as cancelled.
 */
public class ComicNav
{
    private int mCount;
    private int mCurrent;
    private int mPanelPosition;
    private boolean mCanceled = true;
    private String mMessage;

    public void setMaxAndCurrent(int count, int current)
    {
        mCount = count;
        mCurrent = current;
    }

    public Dialog createDialog(final Context context)
    {
        final EditText field = new EditText(context);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.setText(String.valueOf(mCurrent + 1));
        return new AlertDialog.Builder(context).setTitle(R.string.nav_title).setView(field)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    choose(context, field.getText().toString());
                }
            }).setNegativeButton(R.string.cancel, null).create();
    }

    private void choose(Context context, String entry)
    {
        int page;
        try
        {
            page = Integer.parseInt(entry);
        }
        catch (NumberFormatException e)
        {
            page = 0;
        }
        if (page >= 1 && page <= mCount)
        {
            mPanelPosition = page - 1;
            mCanceled = false;
        }
        else
        {
            mMessage = context.getString(R.string.nav_invalid_page, mCount);
        }
    }

    /**
     * The chosen page, counted from 0.
     */
    public int getPanelPosition()
    {
        return mPanelPosition;
    }

    public boolean isCanceled()
    {
        return mCanceled;
    }

    /**
     * The text to show when the entry was not a page of this comic; null otherwise.
     */
    public String getMessage()
    {
        return mMessage;
    }
}
