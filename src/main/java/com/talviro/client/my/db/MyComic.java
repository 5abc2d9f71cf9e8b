package com.talviro.client.my.db;

/**
 * A comic the user owns: the bundle it is found by, the file that holds it, and where reading
 * stopped. An on-demand comic is also queued on the store server under its comic id.
 */
public class MyComic
{
    String  bundleName;
    String  name;
    String  assetFilename;
    String  bookMark;
    boolean onDemand;
    String  comicId;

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

    public String getAssetFilename()
    {
        return assetFilename;
    }

    public void setAssetFilename(String assetFilename)
    {
        this.assetFilename = assetFilename;
    }

    public String getBookMark()
    {
        return bookMark;
    }

    public void setBookMark(String bookMark)
    {
        this.bookMark = bookMark;
    }

    public boolean getOnDemand()
    {
        return onDemand;
    }

    public void setOnDemand(boolean onDemand)
    {
        this.onDemand = onDemand;
    }

    public String getComicId()
    {
        return comicId;
    }

    public void setComicId(String comicId)
    {
        this.comicId = comicId;
    }
}
