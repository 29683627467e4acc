/*
 * Holds one drawer entry's title text and its icon drawable resource id.
 */
package com.drarera.net.mxl.navigation;

public class MenuItem {
    public String title;
    public int iconRes;
}
