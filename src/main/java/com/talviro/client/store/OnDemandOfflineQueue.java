/*
 * Holds the bundle name and the name of one on-demand comic queued for offline reading, both set
 * once by the constructor.
 */
package com.talviro.client.store;

/**
 * An on-demand comic queued for reading offline.
 */
public class OnDemandOfflineQueue
{
    String comic_bundle_name;
    String name;

    public OnDemandOfflineQueue(String comic_bundle_name, String name)
    {
        this.comic_bundle_name = comic_bundle_name;
        this.name = name;
    }

    public String getComic_bundle_name()
    {
        return comic_bundle_name;
    }

    public String getName()
    {
        return name;
    }
}
