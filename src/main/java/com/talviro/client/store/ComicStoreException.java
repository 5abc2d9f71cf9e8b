/*
 * A checked exception for store failures that carries a message and a cause.
 */
package com.talviro.client.store;

public class ComicStoreException extends Exception
{
    public ComicStoreException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
