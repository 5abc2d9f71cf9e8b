package com.talviro.client.comic.viewer.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talviro.client.IverseApplication;

import java.util.UUID;

/**
 * The reader's settings, kept in the app's default preferences.
 */
public class ComicPreferences
{
    private static final String INSTALL_ID = "com.iverse.INSTALL_ID";

    private static final ComicPreferences INSTANCE = new ComicPreferences();

    public static ComicPreferences getInstance()
    {
        return INSTANCE;
    }

    /**
     * This installation's id, made the first time it is asked for and kept from then on.
     */
    public synchronized String getInstallId()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(IverseApplication.getApplication());
        String id = prefs.getString(INSTALL_ID, null);
        if (id == null)
        {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(INSTALL_ID, id).commit();
        }
        return id;
    }
}
