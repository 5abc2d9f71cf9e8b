/*
 * Wraps a cause and reuses the cause's message as its own.
 */
package com.talviro.json;

public class JSONException extends Exception
{
    public JSONException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }
}
