/*
 * Plain holder for one uview row. It keeps the row's creation and change times as the strings they
 * arrived as, and its average rating.
 */
package com.talviro.client.my.db;

/**
 * One community uview of a comic: its id, its author's name, and the product it belongs to.
 */
public class UViewList
{
    String uviewId;
    String name;
    String productId;
    String created;
    String modified;
    /**
     * 0.0 until set.
     */
    double averageRating;

    public String getUviewId()
    {
        return uviewId;
    }

    public void setUviewId(String uviewId)
    {
        this.uviewId = uviewId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getProductId()
    {
        return productId;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public String getCreated()
    {
        return created;
    }

    public void setCreated(String created)
    {
        this.created = created;
    }

    public String getModified()
    {
        return modified;
    }

    public void setModified(String modified)
    {
        this.modified = modified;
    }

    public double getAverageRating()
    {
        return averageRating;
    }

    public void setAverageRating(double averageRating)
    {
        this.averageRating = averageRating;
    }
}
