package com.talviro.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.talviro.archie.android.R;
import com.talviro.client.store.model.Comic;

/**
 * Shares a comic by handing a share intent that names it to a service's own app.
 */
public class ShareManager
{
    /**
     * The apps of the services, by their number: 0 is Facebook, 1 is Twitter.
     */
    static final String[] SERVICE_PACKAGES = { "com.facebook.katana", "com.twitter.android" };

    /**
     * Shares the comic's name, after the message when there is one, on service 0 or 1. A toast
     * says so when that service's app is not installed.
     */
    public void shareComicVia(Activity activity, int service, Comic comic, String message)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(SERVICE_PACKAGES[service]);
        intent.putExtra(Intent.EXTRA_SUBJECT, comic.getName());
        intent.putExtra(Intent.EXTRA_TEXT, message == null ? comic.getName() : message + " " + comic.getName());
        try
        {
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(activity, R.string.share_app_missing, Toast.LENGTH_SHORT).show();
        }
    }
}
