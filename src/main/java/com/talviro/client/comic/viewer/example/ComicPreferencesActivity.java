package com.talviro.client.comic.viewer.example;

import android.app.Activity;

/**
 * The reader preferences screen that the reader's Preferences menu item starts. It has no content
 * of its own yet.
 */
public class ComicPreferencesActivity extends Activity
{
}
