/*
 * Holds one frame record of a uview as a plain mutable bean. Gson fills it from JSON, using the
 * @SerializedName key where one is given and the raw field name otherwise. UViewDetailsTable
 * copies the same fields to and from database rows through the getters and setters. Every accessor
 * only reads or writes its field, so no value is checked, clamped or converted on the way in or
 * out.
 */
package com.talviro.client.my.db;

import com.google.gson.annotations.SerializedName;

public class UViewDetails
{

    int          id;
    @SerializedName("frame_guid")
    String       frameGuid;
    @SerializedName("page_index")
    int          pageIndex;
    @SerializedName("frame_index")
    int          frameIndex;
    /**
     * Kept as a raw int code; nothing in this class restricts or interprets its values.
     */
    @SerializedName("animation_curve")
    int          animationCurve;
    @SerializedName("animation_duration")
    double       animationDuration;
    /**
     * The colour channels are declared red, blue, green, alpha, but each binds to its own key, so
     * declaration order matters neither to Gson nor to the table mapping.
     */
    @SerializedName("color_red_value")
    double       colorRedValue;
    @SerializedName("color_blue_value")
    double       colorBlueValue;
    @SerializedName("color_green_value")
    double       colorGreenValue;
    @SerializedName("color_alpha_value")
    double       colorAlphaValue;
    @SerializedName("pause_duration")
    double       pauseDuration;
    /**
     * The four frame percentages are stored exactly as received, and no range is enforced here.
     */
    @SerializedName("frame_top_percent")
    double       frameTopPercent;
    @SerializedName("frame_left_percent")
    double       frameLeftPercent;
    @SerializedName("frame_width_percent")
    double       frameWidthPercent;
    @SerializedName("frame_height_percent")
    double       frameHeightPercent;
    @SerializedName("uview_id")
    String       uviewId;
    String       requestUviewId;
    
    public String getRequestUviewId()
    {
        return requestUviewId;
    }

    public void setRequestUviewId(String requestUviewId)
    {
        this.requestUviewId = requestUviewId;
    }

    public double getFrameHeightPercent()
    {
        return frameHeightPercent;
    }

    public void setFrameHeightPercent(double frameHeightPercent)
    {
        this.frameHeightPercent = frameHeightPercent;
    }

    /**
     * Returns the id field only; the table's _id row key has no field here, so objects read back
     * never carry it.
     */
    public int getId()
    {
        return id;
    }
    
    public void setId(int id)
    {
        this.id = id;
    }
    
    public String getUviewId()
    {
        return uviewId;
    }
    
    public void setUviewId(String uviewId)
    {
        this.uviewId = uviewId;
    }
    
    public String getFrameGuid()
    {
        return frameGuid;
    }
    
    public void setFrameGuid(String frameGuid)
    {
        this.frameGuid = frameGuid;
    }
    
    public int getPageIndex()
    {
        return pageIndex;
    }
    
    public void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }
    
    public int getFrameIndex()
    {
        return frameIndex;
    }
    
    public void setFrameIndex(int frameIndex)
    {
        this.frameIndex = frameIndex;
    }
    
    public int getAnimationCurve()
    {
        return animationCurve;
    }
    
    public void setAnimationCurve(int animationCurve)
    {
        this.animationCurve = animationCurve;
    }
    
    public double getAnimationDuration()
    {
        return animationDuration;
    }
    
    public void setAnimationDuration(double animationDuration)
    {
        this.animationDuration = animationDuration;
    }
    
    public double getColorRedValue()
    {
        return colorRedValue;
    }
    
    public void setColorRedValue(double colorRedValue)
    {
        this.colorRedValue = colorRedValue;
    }
    
    public double getColorBlueValue()
    {
        return colorBlueValue;
    }
    
    public void setColorBlueValue(double colorBlueValue)
    {
        this.colorBlueValue = colorBlueValue;
    }
    
    public double getColorGreenValue()
    {
        return colorGreenValue;
    }
    
    public void setColorGreenValue(double colorGreenValue)
    {
        this.colorGreenValue = colorGreenValue;
    }
    
    public double getColorAlphaValue()
    {
        return colorAlphaValue;
    }
    
    public void setColorAlphaValue(double colorAlphaValue)
    {
        this.colorAlphaValue = colorAlphaValue;
    }
    
    public double getPauseDuration()
    {
        return pauseDuration;
    }
    
    public void setPauseDuration(double pauseDuration)
    {
        this.pauseDuration = pauseDuration;
    }
    
    public double getFrameTopPercent()
    {
        return frameTopPercent;
    }
    
    public void setFrameTopPercent(double frameTopPercent)
    {
        this.frameTopPercent = frameTopPercent;
    }
    
    public double getFrameLeftPercent()
    {
        return frameLeftPercent;
    }
    
    public void setFrameLeftPercent(double frameLeftPercent)
    {
        this.frameLeftPercent = frameLeftPercent;
    }
    
    public double getFrameWidthPercent()
    {
        return frameWidthPercent;
    }
    
    public void setFrameWidthPercent(double frameWidthPercent)
    {
        this.frameWidthPercent = frameWidthPercent;
    }
    
    
}
