package com.talviro.client.comic.viewer.example;

import android.app.Activity;

/**
 * The comic information screen that the reader's Information menu item starts. It has no content
 * of its own yet.
 */
public class ComicInformationActivity extends Activity
{
}
