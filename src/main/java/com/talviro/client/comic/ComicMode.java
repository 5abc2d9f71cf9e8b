/*
 * The reader's modes, stored by name inside bookmark strings.
 */
package com.talviro.client.comic;

public enum ComicMode
{
    PREVIEW, PAGE, PANEL
}
