/*
 * Wraps the platform org.json.JSONObject and rethrows its checked org.json.JSONException as this
 * package's JSONException, so callers depend on one exception type.
 */
package com.talviro.json;

/**
 * A JSON object, kept in the platform's org.json.JSONObject.
 */
public class JSONObject
{
    private final org.json.JSONObject mObject;

    public JSONObject()
    {
        mObject = new org.json.JSONObject();
    }

    public JSONObject(String json) throws JSONException
    {
        try
        {
            mObject = new org.json.JSONObject(json);
        }
        catch (org.json.JSONException e)
        {
            throw new JSONException(e);
        }
    }

    public JSONObject put(String name, Object value) throws JSONException
    {
        try
        {
            mObject.put(name, value);
            // Returning this lets puts be chained, as in new JSONObject().put("a", 1).put("b", 2).
            return this;
        }
        catch (org.json.JSONException e)
        {
            throw new JSONException(e);
        }
    }

    @Override
    public String toString()
    {
        return mObject.toString();
    }
}
