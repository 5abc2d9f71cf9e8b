package com.talviro.client;

import android.content.Context;
import android.provider.Settings;

/**
 * Who owns the comics on this device: the device's id, which the store server knows it by.
 */
public class Ownership
{
    private final Context mContext;

    public Ownership(Context context)
    {
        mContext = context;
    }

    public String getUniqueId()
    {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
