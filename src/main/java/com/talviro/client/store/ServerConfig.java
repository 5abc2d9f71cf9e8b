package com.talviro.client.store;

import java.util.ArrayList;

/**
 * What the store server has configured for this device, such as the on-demand comics queued for
 * reading offline.
 */
public class ServerConfig
{
    private static final ServerConfig DEFAULT = new ServerConfig();

    private final ArrayList<OnDemandOfflineQueue> mOnDemandOfflineQueue = new ArrayList<OnDemandOfflineQueue>();

    public static ServerConfig getDefault()
    {
        return DEFAULT;
    }

    public ArrayList<OnDemandOfflineQueue> getOnDemandOfflineQueue()
    {
        return mOnDemandOfflineQueue;
    }
}
