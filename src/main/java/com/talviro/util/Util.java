/*
 * Static helpers for a pseudo-random float, copying the app's comics database to external storage,
 * building a feedback email with app and device details, logging a package's signing-key hashes,
 * and saving and reading the view mode in shared preferences. sendFeedBack takes its subject from
 * getAppNameandVersion and its body from getDeviceName, which relies on capitalize. exportDB does
 * its copying through copyFile. No state is kept between calls. The two preference methods share
 * one preference file and its key names, so the values saved by one are read back by the other.
 */
package com.talviro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.talviro.archie.android.R;
import com.talviro.client.IverseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util
{
    // Mixes Math.random() with the last digit of the current time; result lies in [0, 1).

    public static float getRandom()
    {
        double randomNumber = Math.random();
        double sequential = (Time.getCurrentTimeInMilliseconds() % 10);
        // Each part lies from 0 to just under 10, so the sum stays below 19 and dividing by 20
        // keeps the result below 0.95. For example, 0.5 from Math.random() at a time ending in 7
        // gives 5 + 7 = 12, which becomes 0.6.
        double PRN = (randomNumber * 10) + sequential;
        return (float)(PRN / 20);
    }

    public static void exportDB()
    {
        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();
        // Path of the app's private database file, appended to the data directory to form the
        // source file.
        String currentDBPath = "/data/" + IverseApplication.getApplication().getPackageName() + "/databases/my_comics.db";
        String backupDBPath = "";
        File currentDB = new File(data + currentDBPath);
        File backupDB = new File(sd, backupDBPath);

        // Creates the target directory and any missing parents before the copy.
        if (!backupDB.exists())
        {
            backupDB.mkdirs();
        }
        // The copy keeps the database file's name inside the target directory.
        File toFile = new File(backupDB, currentDB.getName());
        try
        {
            toFile.createNewFile();
            copyFile(currentDB, toFile);
        }
        catch (IOException e)
        {
            // Failures are only printed, and the caller gets no signal.
            e.printStackTrace();
        }
    }

    static void copyFile(File src, File dst) throws IOException
    {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try
        {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            // Copies the whole source in one call, from position 0 for the source's full size.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        finally
        {
            // Each channel is closed only if it was opened, so a failure while opening the output
            // still closes the input.
            if (inChannel != null)
            {
                inChannel.close();
            }
            if (outChannel != null)
            {
                outChannel.close();
            }
        }
    }

    public static boolean sendFeedBack(Activity activity)
    {
        // Subject and body are string resources with format placeholders, filled by the app label
        // and version and by the device name.
        final String MSG_SUBJECT = String.format(activity.getResources().getString(R.string.app_feedback_subject), getAppNameandVersion(activity));
        final String MSG_BODY = String.format(activity.getResources().getString(R.string.app_feedback_body), getDeviceName());

        Intent theIntent = new Intent(Intent.ACTION_SEND);
        // Four leading newlines put the device text below empty lines above it.
        final String theBody = "\n\n\n\n" + MSG_BODY + "\n";

        theIntent.putExtra(Intent.EXTRA_EMAIL, new String[]
            { "support@company.example" });
        theIntent.putExtra(Intent.EXTRA_TEXT, theBody);
        theIntent.putExtra(Intent.EXTRA_SUBJECT, MSG_SUBJECT);
        theIntent.setType("text/plain");
        // Checks whether any activity handles this send intent. If none does, startActivity would
        // have no target, so a dialog is shown instead and false is returned.
        boolean hasSendRecipients = activity.getPackageManager().queryIntentActivities(theIntent, 0).size() > 0;

        if (hasSendRecipients)
        {
            activity.startActivity(Intent.createChooser(theIntent, ""));
            return true;
        }
        else
        {
            new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.feedback_no_action))
                .setPositiveButton(activity.getResources().getString(R.string.status_ok), null).create().show();
        }

        return false;
    }

    public static String getAppNameandVersion(Activity activity)
    {
        String name = null;

        PackageManager pm = activity.getPackageManager();
        try
        {
            PackageInfo pi;

            // Version
            pi = pm.getPackageInfo(activity.getPackageName(), 0);
            // Joins label and version with a space, so a label App with version 2.1 gives "App
            // 2.1".
            name = pi.applicationInfo.loadLabel(pm) + " " + pi.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the app's own package is not found, falls back to the bare package name.
            name = activity.getPackageName();
        }
        return name;
    }

    public static String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model already begins with it. Maker abc with model
        // abc x1 gives "Abc x1", while maker abc with model xyz gives "Abc xyz".
        if (model.startsWith(manufacturer))
        {
            return capitalize(model);
        }
        else
        {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private static String capitalize(String s)
    {
        // Null or empty input gives an empty string; otherwise only the first character is
        // upper-cased.
        if (s == null || s.length() == 0)
        {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first))
        {
            return s;
        }
        else
        {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static void getSha1(Activity activity)
    {
        try
        {
            PackageInfo info = activity.getPackageManager().getPackageInfo("com.talviro.comicsplus.android", PackageManager.GET_SIGNATURES);
            // For each signing certificate of the named package, logs its SHA digest as Base64 at
            // debug level. A failed lookup or digest is caught and ignored, so nothing is logged
            // in that case.
            for (Signature signature : info.signatures)
            {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        }
        catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e)
        {
        }
    }

    public static void saveUviewModeToPrefs(Activity activity, int modeType, String uviewName)
    {
        SharedPreferences prefs = activity.getSharedPreferences("com.iverse.uview_type", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("com.iverse.UVIEW_MODE", modeType);
        editor.putString("com.iverse.CURRENT_UVIEW_MODE_TYPE", uviewName);
        // commit writes both values synchronously before returning.
        editor.commit();
    }

    public static String[] getUviewModeFromPrefs(Activity activity)
    {
        // Slot 0 holds the mode and slot 1 the name, in the order they are saved.
        String uviewMode[] = new String[2];
        SharedPreferences prefs = activity.getSharedPreferences("com.iverse.uview_type", Activity.MODE_PRIVATE);
        // The mode type is stored as an int but returned as text, "0" when unset. The uview name is
        // null when unset.
        uviewMode[0] = prefs.getInt("com.iverse.UVIEW_MODE", 0) + "";
        uviewMode[1] = prefs.getString("com.iverse.CURRENT_UVIEW_MODE_TYPE", null);

        return uviewMode;
    }
}
