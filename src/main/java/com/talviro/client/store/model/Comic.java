package com.talviro.client.store.model;

import java.util.ArrayList;

/**
 * A comic of the store, as the store cache keeps it: its name, the bundle it is sold as, and the
 * URLs of its preview pages.
 */
public class Comic
{
    String            bundleName;
    String            name;
    ArrayList<String> previewPages = new ArrayList<String>();

    public String getBundleName()
    {
        return bundleName;
    }

    public void setBundleName(String bundleName)
    {
        this.bundleName = bundleName;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public ArrayList<String> getPreviewPages()
    {
        return previewPages;
    }

    public void setPreviewPages(ArrayList<String> previewPages)
    {
        this.previewPages = previewPages;
    }
}
