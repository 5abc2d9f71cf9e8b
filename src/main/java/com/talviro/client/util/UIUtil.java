package com.talviro.client.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talviro.archie.android.R;

public class UIUtil
{
    private static final float PRESSED_ALPHA = 0.5f;

    /**
     * Dims the view while it is pressed. The touch is not consumed, so the click listener still
     * gets the click.
     */
    public static void makeButton(View view)
    {
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN)
                {
                    v.setAlpha(PRESSED_ALPHA);
                }
                else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                {
                    v.setAlpha(1f);
                }
                return false;
            }
        });
    }

    /**
     * Gives the popup its background and returns the table that its rows go into, at least as wide
     * as the view it drops from.
     */
    public static TableLayout initPopupWindow(Context context, TextView bindedTV, PopupWindow popupWindow)
    {
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
        TableLayout tableLayout = new TableLayout(context);
        tableLayout.setMinimumWidth(bindedTV.getWidth());
        tableLayout.setColumnStretchable(0, true);
        return tableLayout;
    }

    /**
     * A row with the text at child 0. With checkable set, child 1 is an ImageView showing
     * un_checkd, tagged Boolean false.
     */
    public static TableRow createTableRow(Context context, String text, boolean checkable)
    {
        TableRow row = new TableRow(context);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(16, 16, 16, 16);
        row.addView(textView);
        if (checkable)
        {
            ImageView check = new ImageView(context);
            check.setImageResource(R.drawable.un_checkd);
            check.setTag(false);
            row.addView(check);
        }
        return row;
    }
}
