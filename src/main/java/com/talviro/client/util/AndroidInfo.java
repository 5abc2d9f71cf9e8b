package com.talviro.client.util;

import android.content.Context;

public class AndroidInfo
{
    /**
     * The language of the device's first locale, as a lower-case ISO 639 code such as "en".
     */
    public static String getLanguage(Context context)
    {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
